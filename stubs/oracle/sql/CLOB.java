/*
 * Stand-in for the vendor's SQL value types (not the vendor's): a character large object held in
 * memory, its bytes in UTF-8.
 */
package oracle.sql;

import java.io.CharArrayWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class CLOB extends Datum
{
  CLOB()
  {
    super(new byte[0]);
  }

  /** Writes from the start; the value is replaced when the writer is closed. */
  public Writer getCharacterOutputStream() throws SQLException
  {
    return new CharArrayWriter() {
      public void close() {
        bytes = toString().getBytes(StandardCharsets.UTF_8);
      }
    };
  }
}
