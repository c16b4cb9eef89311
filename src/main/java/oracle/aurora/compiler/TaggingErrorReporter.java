package oracle.aurora.compiler;

/**
 * An error reporter which tags an error with a severity string.
 */
public class TaggingErrorReporter implements ErrorReporter {

	/**
	 * Every report goes to far with the tag for its severity put in front of the message.
	 */
	ErrorReporter far;
	String [] tags;

	public TaggingErrorReporter(ErrorReporter far, String [] tags) {
		this.far = far;
		this.tags = tags;
	}

	public void report(ErrorPosition pos, int severity, String msg)
	throws TooManyErrorsException {
		// Severity indexes the tags array directly, so each possible severity needs an entry or
		// this throws.
		far.report(pos, severity, tags[severity] + msg);
	}

	public void close() {
		far.close();
	}

}
