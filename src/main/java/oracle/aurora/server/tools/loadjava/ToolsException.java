/*
 * Checked exception with an optional chain field that holds its cause; in debug mode ToolLog
 * prints the chain's stack trace instead of this one.
 */
package oracle.aurora.server.tools.loadjava;

/** Exception for tools and subsystems; may carry the exception that caused it. */
public class ToolsException extends Exception {
  private Exception chain;
  public ToolsException(String message) {
    super(message);
  }
  /**
   * The message is the cause's toString, so the cause's class and message show up in the logged
   * text.
   */
  public ToolsException(Exception ex) {
    super(ex.toString());
    this.chain = ex;
  }
  public ToolsException(String msg, Exception ex) {
    super(msg);
    this.chain = ex;
  }
  public Exception getChain() {
    return chain;
  }
}
