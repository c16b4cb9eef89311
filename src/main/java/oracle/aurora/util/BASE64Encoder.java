package oracle.aurora.util;

/**
 * Base 64 text of bytes, e.g. to send a session id or a challenge as a string.
 */
public class BASE64Encoder {
  public String encode(byte[] bytes) {
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }
}
