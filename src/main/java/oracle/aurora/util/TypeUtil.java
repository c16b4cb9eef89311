package oracle.aurora.util;

import java.util.StringTokenizer;

public class TypeUtil {
  /**
   * The words of s between any of the delimiter characters; "a  b" with " " gives {"a", "b"}.
   */
  public static String[] stringToArray(String s, String delimiters) {
    StringTokenizer t = new StringTokenizer(s, delimiters);
    String[] result = new String[t.countTokens()];
    for (int x = 0; x < result.length; x++)
      result[x] = t.nextToken();
    return result;
  }
}
