package oracle.aurora.realm;

/**
 * Thrown when no group has the given name or number.
 */

public class NoSuchGroupException extends Exception {
    public NoSuchGroupException(String s) { super(s); }
}
