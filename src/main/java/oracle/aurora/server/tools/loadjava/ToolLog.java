/*
 * Line-oriented log for loadjava that writes messages, warnings and errors to a PrintWriter and
 * flushes after each line. It keeps error and warning counts and a connection-failure flag for
 * callers to read at the end. verbose controls plain messages, debug adds stack traces, and
 * setTime adds timing prefixes. Errors are classified by looking for ORA- codes in the error codes
 * and messages along a SQLException's next chain.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DecimalFormat;

class ToolLog {

  private PrintWriter writer;
  private boolean verbose;
  private boolean debug;
  private boolean addTime;
  
  /**
   * Zero means timing has not started; it is set when the first timed line is printed.
   */
  private long startTime; // Absolute start
  private long lastTime; // last millis since startTime
  
  // Global state that keeps track of the contents of the log
  int errorCount;
  int warningCount;
  boolean connectionFailure;
  
  public ToolLog(PrintWriter out, boolean verbose, boolean debug) {
    this.writer = out;
    this.verbose = verbose;
    this.debug = debug;
  }
  
  public ToolLog(PrintStream out, boolean verbose, boolean debug) {
    this(new PrintWriter(out, true), verbose, debug);
  }
  
  public ToolLog(OutputStream out, boolean verbose, boolean debug) {
    this(new PrintWriter(out,true), verbose,debug);
  }
  
  public void setTime(boolean addTime) {
    this.addTime = addTime;
  }

  /**
   * The prefix shows the time since the last timed line and since the first. With lastTime 500 ms
   * and t 1500 ms, the prefix reads "[1.0 sec, 1.5 sec]".
   */
  private void println(String msg) {
    if (addTime) {
      if (startTime==0) startTime = System.currentTimeMillis();
      long t = System.currentTimeMillis()-startTime;
      msg = "["+(t-lastTime)/1000.0+" sec, "+t/1000.0+" sec]"+" "+msg;
      lastTime = t;
    }
    writer.println(msg);
    writer.flush();
  }
  
  public void msg(String m) {
    if (verbose)
      println(m);
  }

  /**
   * Unlike warn(Exception, String), this does not change warningCount.
   */
  public void warn(String m) {
    println("Warning: "+m);
  }

  public void warn(Exception ex, String m) {
    err(ex, m, true);
  }

  /**
   * A message containing ORA-29552 counts as a warning, but it is still printed without a tag.
   */
  public void err(String m) {
    // This one is ugly because we can no longer tell whether 
    // this will be an error or a warning.
    if (checkCode(m, 29552)) 
      warningCount++;
    else
      errorCount++;
    println(m);
  }

  public void err(Exception ex, String what) {
    err(ex, what, false);
  }

  
  /**
   * ORA-01013 throws a ConnectionError instead of logging. ORA-03113, ORA-03114 or error code 0
   * set connectionFailure but are still counted as errors. ORA-29552 is downgraded to a warning.
   */
  public void err(Exception ex, String what, boolean warning) {
    if (ex instanceof SQLException) {
      SQLException sex = (SQLException) ex;
      if (checkCode(sex, 1013)) {
	throw new ConnectionError("interrupted by user");
      } else if (checkCode(sex, 3113)
		 || checkCode(sex, 3114)
		 || (sex.getErrorCode() == 0)) {
	// Could be "ERROR: Got minus one from a read call" or 
	// other network problem.
	connectionFailure = true;
      } else if (checkCode(sex, 29552)) {
	warning = true;
      }
    }
    String tag = warning ? "Warning" : "Error";
    println(tag+" while "+what);
    // A SQLException with a nonzero code prints only its message. Anything else prints its full
    // toString, which includes the class name.
    if (ex instanceof SQLException && 
	((SQLException) ex).getErrorCode() != 0) 
      {
	println("    "+ex.getMessage());
      } else {
	println("    Exception "+ex.toString());
      }
    if (debug) {
      Exception exForTrace = ex;
      // For a ToolsException that carries a chain, the trace printed is the wrapped cause's.
      if (ex instanceof ToolsException 
	  && ((ToolsException) ex).getChain() != null ) 
	{
	  exForTrace = ((ToolsException) ex).getChain();
	}
      exForTrace.printStackTrace(writer);
    }
    if (!warning)
      errorCount++;
    else 
      warningCount++;
    writer.flush();
  }

  /**
   * Walks at most 100 links of the next-exception chain, matching either the numeric code or the
   * ORA- text in each message, and stops at the first match.
   */
  public boolean checkCode(SQLException ex, int code) {
    boolean result = false;
    boolean found = false;
    int count = 0;
    SQLException next = ex;
    while ((next != null) && (!found) && (count<100)) {
      found = ((next.getErrorCode() == code) ||
	       checkCode(next.getMessage(), code));
      count++;
      next = next.getNextException();
    }
    if ((count>=100) && (next != null) && (!found)) {
      System.out.println("loop in SQLException next chain");
      int x = 0;
      SQLException s = ex;
      while ((x<100)&&(s!=null)) {
	System.out.println("    "+s);
	s = s.getNextException();
        x++;
      }
    }
    return found;
  }

  /**
   * The code is zero-padded to five digits, so 1013 becomes "ORA-01013". A null message never
   * matches.
   */
  public boolean checkCode(String msg, int code) {
    String pat = "ORA-" + 
      new DecimalFormat("00000").format(code);
    boolean found = ((msg != null) && (msg.indexOf(pat) >= 0));
    return found;
  }
    
  public int getErrorCount() { return errorCount; }
  public int getWarningCount() { return warningCount; }
  public boolean getConnectionFailure() { return connectionFailure; }

  /**
   * Lets a caller clear or set the flag, for example before retrying a connection.
   */
  public void setConnectionFailure(boolean cf) { connectionFailure = cf; }
  
}
