package oracle.aurora.server.tools.loadjava;

/**
 * Fatal or serious internal error that will cause failure for
 * dropjava or loadjava.
 */
public class FatalError extends ToolsError {
    /** constructor */
    public FatalError(String msg) {
        // Passes the message to ToolsError; DropJavaMain.run prints this message and marks the run
        // as failed.
        super(msg);
    }
} /* end class FatalError */
