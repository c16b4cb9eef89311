/*
 * Stand-in for the vendor's SQL value types (not the vendor's): a character value, its bytes in
 * the given character set (the database's own when none is given).
 */
package oracle.sql;

import java.sql.SQLException;

public class CHAR extends Datum
{
  CharacterSet charSet;

  public CHAR(byte[] bytes, CharacterSet charSet)
  {
    super(bytes);
    this.charSet = charSet == null ? CharacterSet.make(-1) : charSet;
  }

  public CHAR(String s, CharacterSet charSet) throws SQLException
  {
    this(s.getBytes((charSet == null ? CharacterSet.make(-1) : charSet).charset()), charSet);
  }

  public String toString()
  {
    return new String(bytes, charSet.charset());
  }
}
