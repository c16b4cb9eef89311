package oracle.aurora.vm;

/**
 * An <code>Exception</code> indicating a problem returning from
 * an operation that affected the environment visible to the VM.
 */

public class EnvironmentException
extends Exception {
    public EnvironmentException() { super(); }
    /**
     * Checked exception; IUHandle.loadClass declares it for environment failures.
     */
    public EnvironmentException(String detailMessage) {
	super(detailMessage);
    }
}
