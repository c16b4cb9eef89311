package oracle.aurora.compiler;

/**
 * A compiler component makes a separate ErrorReporter object
 * to accept and record all compilation errors,
 * warnings, and informational messages as they are detected.
 * ErrorPosition objects identify the locations
 * of the program entity causing the report.
 *
 */

public interface ErrorReporter {

/*
 * This is the routine that does the real work:
 * called for each message at one of the levels below
 */
  int InfoLevel =  0;
  /**
   * Levels are ordered by severity, from InfoLevel 0 to AbortLevel 3. Implementations may throw
   * TooManyErrorsException to stop compilation.
   */
  void report(ErrorPosition place, int level, String text)
    throws TooManyErrorsException;

// Levels of action

  // A warning.
  int WarnLevel = 1;

  // An error.
  int ErrorLevel = 2;

  // Call when it's too hard to go on.
  int AbortLevel = 3;


/*
 * Close out the report, letting it clean up resources it used.
 */
  void close();
}
