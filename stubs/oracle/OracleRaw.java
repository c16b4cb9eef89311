/*
 * Stand-in for the vendor's legacy SQL RAW value (not the vendor's): a byte string that server
 * code takes from and hands back to SQL.
 */
package oracle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class OracleRaw
{
  byte[] bytes;

  public OracleRaw(byte[] bytes)
  {
    this.bytes = bytes;
  }

  /** The bytes themselves, not a copy. */
  public byte[] getOracleBytes()
  {
    return bytes;
  }

  public InputStream getOracleStream()
  {
    return new ByteArrayInputStream(bytes);
  }
}
