/*
 * Checked exception that can carry a causing Exception through getChain; given only a cause, it
 * uses the cause's toString as its message.
 */
package oracle.aurora.util.tools;

public class ToolException extends Exception {
    private Exception chain;
    public ToolException(String message) { super(message); }
    public ToolException(Exception ex) { super(ex.toString()); chain = ex; }
    public ToolException(String msg, Exception ex) { super(msg); chain = ex; }
    public Exception getChain() { return chain; }
}
