package oracle.aurora.realm;

/**
 * Thrown when the realm itself cannot be used.
 */

public class BadRealmException extends Exception {
    public BadRealmException(String s) { super(s); }
}
