/*
 * Unchecked exception that carries only a message.
 */
package oracle.aurora.server.tools.loadjava;

public class ToolsError extends RuntimeException {
  public ToolsError(String message) {
    super(message);
  }
}
