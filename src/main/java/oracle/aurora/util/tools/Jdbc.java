package oracle.aurora.util.tools;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;

import oracle.jdbc.driver.OracleLog;

// The Jdbc object represents a set of options for opening a Jdbc
// connection, handling default behavior when no options or
// partial options have been supplied.


// TODO:  hide jdbc connection if possible.
// TODO:  Make Connection (if any) for an instance be
// a JdbcConnection or sublcass so that when used in a ToolContext
// only one is created. 
// TODO:  Private Connection if an instance is held onto/
// fully-shared JdbcConnection if it can be created when
// needed.  Probably alwayss private.

public class Jdbc {
  // TODO:  An internal JdbcOptions field should not be necessary
  // since after a Connection is made all is know about the options
  // is isDefault flag.  

  /** JdbcOptions used when conn was created (opionally null)*/
  private JdbcOptions opts; 
  /** The Connection managed by this object (optionally null)*/
  private Connection conn;
  /** The ToolLog used when conn was created (optionally null)*/
  private ToolLog  log;           

  /**
   * Create a Jdbc instance without a Connection
   * @param opts JdbcOptions used to open the connection.
   * @param log The log where messages are sent.
   */
  public Jdbc (JdbcOptions opts, ToolLog log) {
    // Delegates with no Connection, so one is opened on first use by getConnection().
    this (null, opts, log);
  }

  /**
   * Create a Jdbc instance using this possibly null Connection
   * @param conn optional Connection to be used by instance
   * @param opts JdbcOptions used to open the connection.
   * @param log The log where messages are sent.
   */
  public Jdbc (Connection conn, JdbcOptions opts, ToolLog log) {
    this.conn = conn;
    this.opts = opts;
    this.log = log;
    // Reads -log through getOpts(), so a null opts is replaced by default JdbcOptions before the
    // check.
    if (getOpts().getBoolean ("-log")) 
      {
	startJDBCLogging (getLog().getWriter());
      }
  }

  JdbcOptions getOpts() {
    // Lazily creates default options, so callers never see null; the instance is kept for later
    // calls.
    if (opts == null) opts = new JdbcOptions();
           // TODO:  eliminate use of internal JdbcOptions instance by 
           // detectingly when a default Connection is opened.
           // requires some hiding.
    return opts; // When null - find in Options and set when used
                 // to create Connection.
  }

  ToolLog getLog() {
    // Lazily creates a default ToolLog, so err() and JDBC logging never see a null log.
    if (log == null) log = new ToolLog();
    return log;
  }
  Connection getConnection() {
    // Opens the connection only once; later calls return the same Connection.
    if (conn == null) {
      try { 
	conn = getOpts().getConnection();
      } catch (SQLException ex) {
	// SQLException and ToolException are wrapped as AbortException, so callers need not declare
	// checked exceptions.
	throw new AbortException(ex, "opening jdbc connection");
      } catch (ToolException ex) {
	throw new AbortException(ex, "opening jdbc connection");
      }
      // TODO: check -log
    }
    return conn;
  }

  public void startJDBCLogging() {
    startJDBCLogging (getLog().getWriter());
  }

  private void startJDBCLogging (PrintWriter writer) {
    // Sends driver trace output to the log's writer before the trace levels are set.
    OracleLog.setLogWriter (writer);
    OracleLog.config (20, 1, 32);
    OracleLog.setSubmodMask (1, 156);
  }

  void err (String msg) {
    getLog().err(msg);
  }

  void err (SQLException ex, String msg) {
    getLog().err(ex, msg);
  }

  boolean tableExists (String table) {
    boolean exists = false;
    // Opens the connection if needed, which may throw AbortException instead of returning false.
    Connection conn = getConnection();
    Statement stmt = null;
    String when = "testing for existence of "+table;
    try {
      try {
        stmt = conn.createStatement();
        // A successful query is the existence test; any table name is put straight into the SQL
        // text.
        stmt.execute("select * from "+table);
        exists = true;
      }
      finally {
        // The statement is closed even when execute fails, before the outer catch inspects the
        // error.
        if (stmt != null) stmt.close();
      }
    } catch (SQLException sqlex) {
      // ORA-00942: table or view does not exist
      if (checkCode (sqlex, 942)) {
        // do nothing
      } else {
        // Only errors other than ORA-00942 are logged; in every failure case the result stays
        // false.
        getLog().err(sqlex, when);
      }
    }
    return exists;
  }


  /** 
   * Check the SQL return code for some error entity which was wrapped.
   * This method should be generalized for non-chaned exceptions
   * @param ex An exception to be decomposed and searched for possible SQLException
   * @param code The datbase error code.
   */
  public static boolean checkCode (Throwable ex, int code) {
    // TODO:  More unwrapping needed.
    boolean c = false;
    // A null throwable, or a type other than the three handled here, yields false.
    if (! (ex == null)) {
      if (ex instanceof SQLException) {
        c = checkCode ((SQLException) ex, code);
      } else if (ex instanceof ToolException) {
        // Tool exceptions are unwrapped through getChain() and checked again recursively.
        c = checkCode (((ToolException) ex).getChain(), code);
      } else if (ex instanceof ToolError) {
        c = checkCode (((ToolError) ex).getChain(), code);
      }
    }
    return c;
  }

  public static boolean checkCode (SQLException ex, int code) {
    boolean result = false;
    boolean found = false;
    int count = 0;
    SQLException next = ex;
    // Walks the getNextException chain, stopping at the first match or after 100 links to guard
    // against cycles.
    while ( (! (next == null)) && !found && (count < 100) ) {
      // Matches either the numeric vendor code or the "ORA-nnnnn" text in the message.
      found = next.getErrorCode() == code || checkCode(next.getMessage(), code);
      count++;
      next = next.getNextException();
    }
    // TODO: Try SQLInfo2 to see if more detail is there.
    // Sometimes (internal SQL exception?) the entire exception structure
    // is thrown away.  See if Oracle has an interface for this.
    if ((count >= 100) && (next != null) && !found) {
      System.out.println ("loop in SQLException next chain");
      int x = 0;
      SQLException s = ex;
      while (x < 100 && !(s == null)) {
        System.out.println ("    "+s);
        s = s.getNextException();
        x++;
      }
    }
    return found;
  }

  /**
   * String match to see if code was reported in a SQL exception message.
   * @param msg A String to be tested for the String "ORA-" followed by the formatted Error code.
   */
  static boolean checkCode (String msg, int code) {
    // Pads the code to five digits, so 942 becomes "ORA-00942".
    String pat = "ORA-"+ new DecimalFormat ("00000").format (code);
    boolean found = (msg != null) && (msg.indexOf (pat) >= 0);
    return found;
  }


  static boolean isUserInterrupt (SQLException sex) {
    // ORA-01013 is the user-requested cancel of the current operation.
    return checkCode (sex, 1013);
  }

  static boolean isLostConnection (SQLException sex) {
    // Error code 0 on the top exception alone also counts as a lost connection.
    return checkCode (sex, 3113) || 
           checkCode (sex, 3114) ||
           sex.getErrorCode() == 0;
  }
}
