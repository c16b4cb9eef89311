package oracle.aurora.compiler;

/**
 * Thrown from report() to indicate that too many errors have been
 * seen and compilation should be stopped.
 */
public class TooManyErrorsException extends Exception {

	/**
	 * Checked, so every caller of report must handle or declare it.
	 */
	public TooManyErrorsException(String message) {
		super(message);
	}

	public TooManyErrorsException() {
		super();
	}
}
