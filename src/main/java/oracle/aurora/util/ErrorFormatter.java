package oracle.aurora.util;

/**
 * Formats and prints trace and error lines as "[source] name: message".
 */
public class ErrorFormatter {
  public static String formatMessage(Object source, String name, String msg) {
    return (source == null ? "" : "[" + source + "] ") + name + ": " + msg;
  }

  public static void printMessage(String msg) {
    System.err.println(msg);
  }
}
