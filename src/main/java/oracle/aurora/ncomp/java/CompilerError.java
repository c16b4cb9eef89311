package oracle.aurora.ncomp.java;

/**
 * An internal error of the compiler: a state its code does not expect.
 */

public
class CompilerError extends Error {
    public CompilerError(String msg) {
	super(msg);
    }
}
