package oracle.aurora.classverifier;

/**
 * A class that can't be read or verified, or a problem found in one.
 */

public class VerifierException extends Exception {
    public VerifierException(String message) {
	super(message);
    }
}
