package oracle.aurora.vm;

/**
 * A <code>LinkageError</code> indicating an authorization failure.
 */

public class AuthorizationError
extends LinkageError {
    /**
     * Both constructors only pass through to LinkageError, so callers catching LinkageError also
     * catch this.
     */
    public AuthorizationError() { super(); }
    public AuthorizationError(String detailMessage) { super(detailMessage); }
}
