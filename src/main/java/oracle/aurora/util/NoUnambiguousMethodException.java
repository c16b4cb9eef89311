package oracle.aurora.util;

/**
 * Signals that no unambiguous method could be determined
 * for a particular method invocation.
 */

public class NoUnambiguousMethodException extends java.lang.Exception {

    /**
     * Creates the exception with no detail message.
     */
    public NoUnambiguousMethodException()
    {
    }

    public NoUnambiguousMethodException(String msg)
    {
        super(msg);
    }
}
