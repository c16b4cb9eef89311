package oracle.aurora.realm;

/**
 * Thrown when no user has the given name or number.
 */

public class NoSuchUserException extends Exception {
    public NoSuchUserException(String s) { super(s); }
}
