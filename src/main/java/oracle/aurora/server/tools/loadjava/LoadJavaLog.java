package oracle.aurora.server.tools.loadjava;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DecimalFormat;

import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.ToolLog;
import oracle.aurora.util.tools.ToolLogOptions;

public class LoadJavaLog extends ToolLog {

  private ToolLogOptions opts;

  private long startTime; // time at beginning of operation in msecs
  private long lastTime; // time of last message in millisecs since startTime
  private boolean connectionFailure;

  private Msg mkMsg = MkMsg.mkMsg;

  /**
   * Create a new LoadJavaLog with default options.
   */
  public LoadJavaLog() {
    this(new ToolLogOptions());
  }

  /**
   * Create a new LoadJavaLog with the given options
   */
  public LoadJavaLog(ToolLogOptions opts) {
    super(opts);
    this.opts = opts;
  }

  /**
   * Get the options for this LoadJavaLog.
   */
  public ToolLogOptions getOpts() { return opts; }

  private boolean getVerbose() { return opts.getVerbose(); }
  private boolean getTime() { return opts.getTime(); }
  private boolean getDebug() { return opts.getDebug(); }

  void println(String msg) {
    if (getTime()) {
      // The clock starts at the first timed message. Each line shows seconds since the last
      // message, then seconds since that start; a line at t=2500 ms after one at 1000 ms shows
      // "[1.5 sec, 2.5 sec]".
      if (startTime == 0) {
	startTime = System.currentTimeMillis();
      }
      long t = System.currentTimeMillis() - startTime;
      msg =
	"[" + ((t-lastTime)/1000.0) +
	" sec, " +
	(t/1000.0) + " sec] " +
	msg;
      lastTime = t;
    }

    getWriter().println(msg);
    getWriter().flush();
  }

  /*
   * Three types of messages.
   * msg appears only with the verbose flag on,
   * warn is disabled by -nowarn,
   * err always appears
   */

  /**
   * *msg* messages are shown only if *verbose*
   * is set.
   */
  public void msg(String m) {
    if (getVerbose()) {
      println(m);
    }
  }

  /**
   * warn messages are disabled by <code>-nowarn</code>
   */
  public void warn(String m) {
    if (!getOpts().getBoolean("-nowarn")) {
      println("Warning: " + m);
    }
  }

  public void warn(Exception ex, String when) {
    err(ex, when, true);
  }

  /**
   * err messages are shown anyway
   */
  public void err(String m) {
    println(m);
  }

  /** Outputs the message unless the backward compatibility
   *  mode to 817 is enabled.
   */
  public void failErr(String m) {
    if (!getOpts().getBoolean("-compat817")) {
      println(m);
    }
  }

  /** err(ex, string, false);
   */
  public void err(Exception ex, String what) {
    err(ex, what, false);
  }

  /**
   * Reports a Java exception in the normal way.
   * If <code>warning</code> is true and <code>-nowarn</code> is
   * set, no message is printed.
   * ORA-1013 user interrupts and others are handled specially.
   */
  void err(Exception ex, String what, boolean warning) {

    if (ex instanceof SQLException) {
      SQLException sex = (SQLException) ex;
      // 1013 is thrown as a ConnectionError, which add rethrows so the run aborts. 3113, 3114 and
      // error code 0 mark a connection failure, and 29552 is only a warning.
      if (checkCode(sex, 1013)) {
	// throw the interrupt here.
	throw new ConnectionError("interrupted by user");
      } else if (checkCode(sex, 3113) ||
		 checkCode(sex, 3114) ||
		 sex.getErrorCode() == 0) {
	connectionFailure = true;
      } else if (checkCode(sex, 29552)) {
	warning = true;
      }
    }

    if (!warning || !getOpts().getBoolean("-nowarn")) {
      String tag = (warning ? "Warning" : "Error");
      println(mkMsg.m("{0} while {1}", tag, what));
      if (ex instanceof SQLException &&
	  ((SQLException) ex).getErrorCode() != 0) {
	println("    " + ex.getMessage());
      } else {
	println("    Exception "
			  + ex.toString());
      }

      if (getOpts().getBoolean("-debug")) {
	Exception exForTrace = ex;
	if (ex instanceof ToolsException &&
	    ((ToolsException) ex).getChain() != null) {
	  exForTrace = ((ToolsException) ex).getChain();
	}
	exForTrace.printStackTrace(getWriter());
      }
      getWriter().flush();
    }
  }


  public boolean checkCode(SQLException ex, int code) {
    boolean result = false;
    boolean found = false;
    int count = 0;
    SQLException next = ex;
    
    // Checks at most 100 links, matching either the numeric code or the "ORA-nnnnn" text in the
    // message.
    while (next != null &&
	   !found &&
	   count < 100) {
      found = (next.getErrorCode() == code ||
	       checkCode(next.getMessage(), code));
      count++;
      next = next.getNextException();
    }
    // A chain that still goes on after 100 links without a match is taken as a loop.
    if (count >= 100 && next != null && !found) {
      System.out.println("loop in SQLException next chain");
      SQLException s = ex;
      for (int x = 0; x < 100 && s != null; x++) {
	System.out.println("    " + s);
	s = s.getNextException();
      }
    }
    return found;
  }

  boolean checkCode(String msg, int code) {
    // The code is padded to five digits, for example 1013 becomes "ORA-01013".
    String pat = "ORA-" + new DecimalFormat("00000").format(code);
    boolean found = (msg != null &&
		     msg.indexOf(pat) >= 0);
    return found;
  }

  public boolean getConnectionFailure() { return connectionFailure; }
  public void setConnectionFailure(boolean cf) { connectionFailure = cf; }

  public void setWriter(PrintWriter output) {
    getOpts().setOut(output);
  }
}
