package oracle.aurora.vm;

/**
 * An <code>Error</code> indicating a problem executing in the
 * environment visible to Java.
 */

public class EnvironmentError
extends Error {
    public EnvironmentError() { super(); }
    /**
     * Thrown for failures in the environment visible to Java code.
     */
    public EnvironmentError(String detailMessage) {
	super(detailMessage);
    }
}
