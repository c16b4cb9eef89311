package oracle.aurora.ncomp.java;

/**
 * Thrown by the parser when the input is not valid; the error itself has already been reported
 * through the environment.
 */

public
class SyntaxError extends Exception {
}
