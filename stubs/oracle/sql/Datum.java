/*
 * Stand-in for the vendor's SQL value types (not the vendor's): a value held as the bytes the
 * database stores.
 */
package oracle.sql;

public abstract class Datum
{
  byte[] bytes;

  Datum(byte[] bytes)
  {
    this.bytes = bytes;
  }

  /** The bytes themselves, not a copy. */
  public byte[] shareBytes()
  {
    return bytes;
  }

  public long getLength()
  {
    return bytes == null ? 0 : bytes.length;
  }
}
