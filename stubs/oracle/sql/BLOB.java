/*
 * Stand-in for the vendor's SQL value types (not the vendor's): a binary large object held in
 * memory. One read from a row writes what it is given back to that row through the update
 * statement the driver hands it; a temporary one only keeps it.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BLOB extends Datum
{
  PreparedStatement writeBack;

  /** writeBack has every bind but the first, the new value, set; it may be null. */
  public BLOB(byte[] bytes, PreparedStatement writeBack)
  {
    super(bytes);
    this.writeBack = writeBack;
  }

  public InputStream getBinaryStream() throws SQLException
  {
    return new ByteArrayInputStream(bytes);
  }

  /** Writes from the start; the value is replaced when the stream is closed. */
  public OutputStream getBinaryOutputStream() throws SQLException
  {
    return new ByteArrayOutputStream() {
      public void close() throws IOException {
        bytes = toByteArray();
        if (writeBack != null) {
          try {
            writeBack.setBytes(1, bytes);
            writeBack.executeUpdate();
          } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
          }
        }
      }
    };
  }
}
