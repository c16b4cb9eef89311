package oracle.aurora.realm;

/**
 * Thrown when no ACL has the given name.
 */

public class NoSuchAclException extends Exception {
    public NoSuchAclException(String s) { super(s); }
}
