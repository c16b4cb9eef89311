package oracle.aurora.vm;

/**
 * An <code>Exception</code> thrown to indicate a reference
 * into an object has become invalid.
 */

public class InvalidObjectReferenceException extends RuntimeException {
    public InvalidObjectReferenceException() { super(); }
    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    public InvalidObjectReferenceException(String s) { super(s); }
}
