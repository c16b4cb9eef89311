package oracle.aurora.vm;

/**
 * Exception to hide the fact that the class exists, but is not resolved.
 */

public class ClassNotResolvedException 
extends ClassNotFoundException {
    /**
     * Used to report a class as not found when it exists but is unresolved.
     */
    public ClassNotResolvedException() { super(); }
    public ClassNotResolvedException(String s) { super(s); }
}
