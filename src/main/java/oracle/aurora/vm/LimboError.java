package oracle.aurora.vm;

/**
 * An <code>Error</code> thrown when the system detects an attempt
 * to wait on a condition with no other thread remaining to generate
 * a notification.
 *
 */

public class LimboError
extends DeadlockError {
    /**
     * A DeadlockError subclass, so handlers for DeadlockError also catch it.
     */
    public LimboError() { super(); }
    public LimboError(String detailMessage) { super(detailMessage); }
}
