package oracle.aurora.vm;

/**
 * Exception to indicate that no Id was found for a lookup.
 */

public class IdNotFoundException extends Exception {
    /**
     * Only a message constructor is provided, so each throw has to describe the lookup that
     * failed.
     */
    public IdNotFoundException(String s) { super(s); }
}
