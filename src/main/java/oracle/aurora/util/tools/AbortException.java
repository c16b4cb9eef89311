/*
 * Unchecked ToolError raised on failure, carrying a message and optionally a wrapped exception.
 */
package oracle.aurora.util.tools;

public class AbortException extends ToolError {
  public AbortException (String msg) {
    super (msg);
  }

  public AbortException (Exception ex, String msg) {
    super (ex, msg);
  }
}
