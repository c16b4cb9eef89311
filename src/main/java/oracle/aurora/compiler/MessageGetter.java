/*
 * Each getText overload turns its arguments into strings, with null becoming "<null>", and hands
 * them to expand. expand leaves any unused slot null and formats the message through get(key), or
 * lists the key and arguments plainly when get returns null.
 */
package oracle.aurora.compiler;

import java.text.MessageFormat;

/**
  * Looks up message formats by key and expands them with up to
  * three arguments. When no format is found, the key and the
  * arguments are listed plainly.
  */
public abstract class MessageGetter {

  public abstract MessageFormat get(String key);

  private String expand(String key, String arg0, String arg1, String arg2) {
    MessageFormat fmt = get(key);
    String m;
    if (fmt != null) {
      String[] args = {
	arg0,
	arg1,
	arg2
      };
      // MessageFormat prints a null argument as "null", so unused slots that the pattern refers to
      // show that text.
      m = fmt.format(args);
    } else {
      // For key "k" and the one argument "x", this gives "k: x, null, null".
      m = new StringBuffer().append(key).append(": ")
        .append(arg0).append(", ").append(arg1).append(", ").append(arg2).toString();
    }
    return m;
  }

  private static String toString(Object obj) { 
    if (obj==null) return "<null>"; else return obj.toString(); 
  }
  private static String toString(int n) { 
    return Integer.toString(n); 
  }
  public String getText(String key, Object arg0) {
    return expand(key, toString(arg0), null, null);
  }

  public String getText(String key, Object arg0, Object arg1) {
    return expand(key, toString(arg0), toString(arg1), null);
  }

  public String getText(String key, Object arg0, Object arg1, Object arg2) {
    return expand(key, toString(arg0), toString(arg1), toString(arg2));
  }

  public String getText(String key, int  n) {
    return expand(key, toString(n), null, null);
  }

  /**
   * Builds a pattern from the key itself: key "k" becomes "k: {0}, {1}, {2}", and getText("k",
   * "x") yields "k: x, null, null".
   */
  public static class Simple extends MessageGetter {
    public MessageFormat get(String key) {
      return new MessageFormat(new StringBuffer().append(key).append(": {0}, {1}, {2}").toString());
    }
  }
}
