package oracle.aurora.vm;

/**
 * An <code>Error</code> thrown when the system believes a deadlock
 * has occurred among monitors held by threads.
 */

public class DeadlockError
extends Error {
    /**
     * Plain Error subclass; LimboError specialises it.
     */
    public DeadlockError() { super(); }
    public DeadlockError(String detailMessage) { super(detailMessage); }
}
