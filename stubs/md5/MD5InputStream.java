/*
 * Stand-in for an outside MD5 library (not served by a registry): an input stream that digests
 * what is read through it, handing the work on to the JDK's MD5 MessageDigest.
 */
package md5;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5InputStream extends DigestInputStream
{
  public MD5InputStream(InputStream in)
  {
    super(in, md5());
  }

  /** The 16 bytes of the MD5 of what has been read. */
  public byte[] hash()
  {
    return getMessageDigest().digest();
  }

  /** Every JDK has MD5. */
  static MessageDigest md5()
  {
    try {
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e.toString());
    }
  }
}
