/*
 * An error subclass of ToolsError that carries only a message.
 */
package oracle.aurora.server.tools.loadjava;

public class ConnectionError extends ToolsError {
    public ConnectionError(String msg) { super(msg); }
}
