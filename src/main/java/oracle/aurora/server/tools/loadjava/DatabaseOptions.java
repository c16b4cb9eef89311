/*
 * Holds the tool's database connection settings: driver, user, password and database. parseArgs
 * scans the command line, marks the arguments it consumes, accepts a combined
 * user/password@database string and then fills in defaults. connect builds a JDBC URL for the
 * chosen driver and opens a connection with autocommit off. parseArgs must run before connect,
 * because connect reads driver without a null check. All problems become a ToolsException through
 * err.
 */
package oracle.aurora.server.tools.loadjava;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.Options;
import oracle.jdbc.driver.OracleDriver;

public class DatabaseOptions {
  
  public DatabaseOptions() {
    reset();
  }
  
  /**
   * Clears all settings and marks them as defaults. The constructor calls this, so a new instance
   * has null fields until parseArgs runs.
   */
  void reset() {
    driver = null;
    user = null;
    password = null;
    database = null;
    isDefault = true;
  }

  public Connection connect() throws SQLException, ToolsException {

    // Registers the Oracle driver on every call, before a URL is chosen.
    DriverManager.registerDriver(new OracleDriver());
	  
    Connection conn = null;
    
    try {
      // For oci8, a missing database gives the URL jdbc:oracle:oci8:@, and database db1 gives
      // jdbc:oracle:oci8:@db1. A missing native library shows up as UnsatisfiedLinkError and is
      // reported with a hint to use -thin.
      if (driver.equals("oci8")) {
        try {
        String oci8DB = 
          (database == null ? "@" : "@" + database);
        String url = "jdbc:oracle:oci8:" + oci8DB;
        conn = getConnection(url, user, password);
        } catch (UnsatisfiedLinkError e) {
            err(mkMsg.m("The JDBC OCI8 Driver is not installed properly, " +
                                     "use -thin to try the JDBC Thin driver: {0}",
                                     e.getMessage()));
        }
      }
      else if (driver.equals("kprb")) {
        // The kprb URL ignores user, password and database and connects without credentials.
        String connString = "jdbc:oracle:kprb:@";
	conn = DriverManager.getConnection (connString);
      }
      else {
        // For thin, database db1 gives jdbc:oracle:thin:@db1. With no database the URL ends at the
        // colon.
        String thinDB = 
          (database == null ? "" : "@" + database);
        conn = getConnection("jdbc:oracle:thin:" + thinDB, 
                              user, password);      
      }
    }
    catch (SQLException e) {
      String dbName = 
	database == null ? "default database" : database;
      // err always throws, so a failed connection leaves this method as a ToolsException that
      // names the driver and the database.
      err(mkMsg.m("SQL Error while connecting with {1} driver to {2}: {0}", 
                  e.getMessage(), driver, dbName));
    }
    catch (Exception e) {
      String dbName = 
	database == null ? "default database" : database;
      err(mkMsg.m("Error while connecting with {1} driver to {2}: {0}", 
                  e.toString(), driver, dbName));
    }

    // Connections are returned with autocommit off, so the caller has to commit changes.
    conn.setAutoCommit(false);

    return conn;
  }

  /**
   * Passes the credentials as properties. For the users SYS or INTERNAL, in any letter case, it
   * also adds internal_logon=sysdba.
   */
  private Connection getConnection (String db, String user, String password) throws SQLException {
      Properties up = new Properties ();
      up.put ("user", user);
      up.put ("password", password);

      if (user.toUpperCase ().equals ("SYS") ||
	  user.toUpperCase ().equals ("INTERNAL")) 
	  up.put ("internal_logon", "sysdba");

      return DriverManager.getConnection (db, up);
  }

  void dumpArgs () {
    System.out.println("driver = " + driver);
    System.out.println("user = " + user);
    // Masks the password when printing.
    System.out.println("password = " + (password == null ? null : "****"));
    System.out.println("database = " + database);
  }

  /**
   * Returns the arguments this parse did not consume, so other option handlers can use them.
   */
  public String[] parseArgs(String argv[]) throws ToolsException {
    Options.Args args = new Options.Args(argv);
    parseArgs(args);
    return args.unused();
  }

  public void parseArgs(Options.Args args) throws ToolsException {
    String argv[] = args.argv();
    Vector used = new Vector();

    for (int i = 0; i < argv.length; i++) {
      if (argv[i].equals("-thin") ||
	  argv[i].equals("-t")) {
	driver = "thin";
	args.markUsed(i);
      }
      else if (argv[i].equals("-oci8") ||
               argv[i].equals("-o") ||
	       argv[i].equals("-oci")) {
	driver = "oci8";
	args.markUsed(i);
      }
      else if (argv[i].equals("-kprb")) {
	driver = "kprb";
	args.markUsed(i);
      }
      else if (argv[i].equals("-user") ||
	       argv[i].equals("-u")) {
	// Marks both the flag and its value as used. If the value is missing, err throws before
	// argv[i] is read. The value goes through tryFullDBString, so -user u1/p1@db1 sets all three
	// fields.
	args.markUsed(i, i+2); // because it takes a value
	i++;
	if (i == argv.length) {
	  err(mkMsg.m("Missing user name after -user"));
	}
	tryFullDBString(argv[i]);
      }
      else if (argv[i].equals("-password") ||
	       argv[i].equals("-P")) {
	args.markUsed(i, i+2); // because it takes a value
	i++;
	if (i == argv.length) {
	  err(mkMsg.m("Missing password name after -password"));
	}
	password = argv[i];
      }
      else if (argv[i].equals("-database") ||
	       argv[i].equals("-d")) {
	args.markUsed(i, i+2); // because it takes a value
	i++;
	if (i == argv.length) {
	  err(mkMsg.m("Missing database connect string after -database"));
	}
	database = argv[i];
      }
      // Everything else can be a database arg.
      else {
        // Bare arguments starting with @ or -P are also read as connect strings. For -P the
        // two-character prefix is stripped before parsing.
        if (argv[i].startsWith("@")) {
          args.markUsed(i);
          tryFullDBString(argv[i]);
	}
        else if (argv[i].startsWith("-P")) {
          args.markUsed(i);
          tryFullDBString(argv[i].substring(2));
	}
      }
    }
    
    // Set the flag so helper knows if things were set or not.
    isDefault = 
      driver == null && user == null && password == null && database == null;

    // Set explicit values for the defaults.
    // If user == null then account is 'SYS' with password 'oracle'
    if (user != null && password == null) {
      // A user given without a password gets an empty password.
      password = "";
    }
    else if (user == null) {
        user = "SYS";
        password = "oracle";
    }

    // Set defaults if we don't specific connect strings.
    if (driver == null) {
      // no driver setting, it will get set to oci8 or kprb
      // depending on whether we are in the VM or not.
      driver = 
       System.getProperty("oracle.jserver.version") == null ? "oci8" : "kprb";
    }
  }

  /**
   * True only when parseArgs saw none of the four settings. This flag is computed before the
   * defaults are filled in.
   */
  public boolean optionsSupplied() { 
    // true if argument database settings are supplied
    return !isDefault;
  }

  static Msg mkMsg = MkMsg.mkMsg;

  /**
   * Matches only the flag names themselves, not the values that follow them or @ connect strings.
   */
  public boolean isParseArg(String arg) {
    return
      arg.equals("-thin") || 
      arg.equals("-t") || 
      arg.equals("-oci8") || 
      arg.equals("-oci") || 
      arg.equals("-o") || 
      arg.equals("-kprb") || 
      arg.equals("-user") ||
      arg.equals("-u") ||
      arg.equals("-password") ||
      arg.equals("-P") ||
      arg.equals("-database") ||
      arg.equals("-d") ||
      arg.equals("-thin") ||
      arg.equals("-thin");
  }


  String driver;
  String user;
  String password;
  String database;
  boolean isDefault;

  /**
   * Splits user/password@database into its parts. For example, u1/p1@db1 gives user u1, password
   * p1 and database db1, while u1@db1 gives user u1 and leaves the password as it was. A slash
   * that comes after the @ is rejected.
   */
  void tryFullDBString (String dbString) throws ToolsException {

    int user_start = 0;
    int user_end = 0;
    int password_start = 0;
    int password_end = 0;
    int database_start = 0;
    int database_end = 0;
    
    // should be of the form: userid/password@database
    
    // find the '/' and the '@' if they exist
    int slash_index = dbString.indexOf("/"); // could be -1
    int at_index = dbString.indexOf("@"); // could be -1
    
    if (slash_index != -1 && at_index != -1 && (slash_index > at_index)) {
      err(mkMsg.m("Database argument must be of the form <user>/<password>@<database>: {0}", 
                  dbString));
    }

    // first it must be a valid userid/ string with an optional password
    user_start = 0;
    if (slash_index != -1) {
      user_end = slash_index;
    }
    else if (at_index != -1) { // no /, but we have whatever2@whatever1
      user_end = at_index;
    }
    else {
      user_end = dbString.length();
    }
 
    // check the password if passed
    if (slash_index != -1) {
      password_start = slash_index + 1;
      if (at_index == -1) { // no @ - maybe we have whatever2/password
        password_end = dbString.length();
      }
      else {
        password_end = at_index;
      }
    }

    // check the @database if passed
    if (at_index != -1) {
      database_start = at_index + 1;
      database_end = dbString.length();
    }

    // The user is always overwritten, even with an empty string when dbString starts with / or @.
    // Password and database change only when their separator is present.
    user = dbString.substring(user_start, user_end);
    if (slash_index != -1) {
      password = dbString.substring (password_start, password_end);
    }
    if (at_index != -1) {
      database = dbString.substring (database_start, database_end);
    }
  }

  void err(String msg) throws ToolsException {
    throw new ToolsException(msg);
  }

  public String toString() {
    return "{driver=" + driver + 
      ", user=" + user + 
      ", database=" + database + "}";
  }
  
}
