/*
 * Wraps another ErrorReporter, counting errors and warnings as they pass through and stopping the
 * compile once errors reach a limit; close sends one summary line before closing the wrapped
 * reporter.
 */
package oracle.aurora.compiler;

public class CountingErrorReporter
    implements ErrorReporter {

  ErrorReporter far;
  int limit;
  int warningCount = 0;
  int errorCount = 0;
  MessageGetter msgs;

  public CountingErrorReporter(ErrorReporter far, int limit, MessageGetter msgs) {
    this.far = far;
    this.limit = limit;
    this.msgs = msgs;
  }

  public void report(ErrorPosition where, int level, String message)
      throws TooManyErrorsException {
    if (level == ErrorReporter.ErrorLevel)
      errorCount = errorCount + 1;
    else if (level == ErrorReporter.WarnLevel)
      warningCount = warningCount + 1;
    // With limit 3, the third error forwards the too.many.errors notice, then the throw below
    // fires, so that error's own text is not forwarded; with limit 0 the first error throws with
    // no notice.
    if (level == ErrorReporter.ErrorLevel && errorCount == limit)
       far.report(ErrorPosition.none(),
                  ErrorReporter.ErrorLevel, msgs.getText("too.many.errors", limit));
    if (level == ErrorReporter.ErrorLevel && errorCount >= limit)
      throw new TooManyErrorsException();
    far.report(where, level, message);
  }
  boolean closed = false;

  public void close() {
    if (! closed) {
      try {
        String warnMsg = "";
        String errMsg = "";
        String sep = "";
        if (warningCount > 0)
          warnMsg = msgs.getText("main.warnings", warningCount);
        if (errorCount > 0)
          errMsg = msgs.getText("main.errors", errorCount);
        if (errorCount > 0 && warningCount > 0)
          sep = ", ";
        // With 2 errors and 1 warning the summary is the errors text, a comma, then the warnings
        // text; with neither, nothing is reported.
        if (errorCount > 0 || warningCount > 0)
          far.report(ErrorPosition.none(), ErrorReporter.InfoLevel, errMsg + sep + warnMsg);
      }
      catch (TooManyErrorsException Ex) {
        // Who cares about too many errors now
      }
      far.close();
    }
    closed = true;
  }
}
