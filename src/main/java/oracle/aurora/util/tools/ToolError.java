/*
 * Unchecked error that can carry a causing Throwable through getChain; given only a cause, it uses
 * the cause's toString as its message.
 */
package oracle.aurora.util.tools;

public class ToolError extends RuntimeException {
    private Throwable chain;
    public ToolError(String message) { super(message); }
    public ToolError(Throwable ex) { super(ex.toString()); chain = ex; }
    public ToolError(Throwable ex,String msg) { super(msg); chain = ex; }
    public Throwable getChain() { return chain; }
    }
