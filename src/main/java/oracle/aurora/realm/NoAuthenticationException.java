package oracle.aurora.realm;

/**
 * Thrown when a user has no way to authenticate.
 */

public class NoAuthenticationException extends Exception {
    public NoAuthenticationException(String s) { super(s); }
}
