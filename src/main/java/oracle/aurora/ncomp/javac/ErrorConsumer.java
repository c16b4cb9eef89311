package oracle.aurora.ncomp.javac;

public interface ErrorConsumer {
    /**
     * Write an error message
     */
    public void outputError(String filename, int lineNumber, String errorid, String arg1, String arg2);
}
