package oracle.aurora.realm;

/**
 * Thrown when a user, group or ACL is still in use.
 */

public class InUseException extends Exception {
    public InUseException(String s) { super(s); }
}
