/*
 * Reads JDBC settings from parsed options and lazily opens and caches one Oracle JDBC Connection.
 * getConnection runs init, which picks the driver from the -thin, -oci or -kprb flags or, failing
 * those, from the oracle.jserver.version system property. init also splits a
 * user/password@database string. The driver choice becomes a URL, which is opened with a
 * user/password Properties and auto-commit off. isDefault records whether everything came from
 * defaults and is only meaningful after init has run.
 */
package oracle.aurora.util.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

public class JdbcOptions extends Options {
  /**
   * Driver codes chosen by init, switched on by getConnection and named by toString; the field's
   * initial 0 reads as THIN before init.
   */
  private static final int THIN = 0;
  private static final int OCI = 1;
  private static final int KPRB = 2;

  private int driver;
  private String user;
  private String password;
  private String database;

  /**
   * Stays false until init runs, so optionsSupplied reports true before the first getConnection.
   */
  private boolean isDefault;

  /**
   * Once set, getConnection returns it without rereading any option.
   */
  private Connection conn;  // TODO:  Should connection belong to Jdbc??     

  public JdbcOptions (Options defaultOpt) {
    super (oneList, twoList, substList, expandList, defaultOpt);
  }
  
  public JdbcOptions () {
    this (null);
  }

  /**
   * The first list holds flags read through getBoolean, the second holds values read through
   * getString, and every list ends with a null entry.
   */
  private static final String[] oneList = new String[] {"-thin", "-oci", "-kprb", "-log", null};
  private static final String[] twoList = new String[] {"-user", "-database", "-password", null};
  private static String[] substList = new String[] {"-u", "-user", "-d", "-database", "-t", "-thin", "-o", "-oci", "-oci8", "-oci", null};
  private static final Object[] expandList = new Object[] { null };

  /**
   * Flags are tested in fixed precedence, so giving both -thin and -oci selects THIN.
   */
  void init() throws ToolException {
    // check for -thin, -oci, -kprb, default
    if (getBoolean ("-thin")) {
      driver = THIN;
      isDefault = false;
    } else 
    if (getBoolean("-oci")) {
      driver = OCI;
      isDefault = false;
    } else 
    if (getBoolean ("-kprb")) {
      driver = KPRB;
      isDefault = false;
    } else 
    if (System.getProperty("oracle.jserver.version") != null)
    {
      driver = KPRB;
      isDefault = true;
    }
    else {
      driver = OCI;
      isDefault = true;
    }

    // check for -user, -database, -password;
    // break down username etc. if it was set
    user = getString ("-user");
    // tryFullDBString overwrites user, and also password and database when the string holds "/" or
    // "@".
    if (user != null) 
      tryFullDBString (user);
    // These run after the split, so explicit options win: -user a/b@x -database y gives database
    // y.
    if (getString ("-password") != null) password = getString ("-password");
    if (getString ("-database") != null) database = getString ("-database");

    // Any resolved user, password or database makes the options non-default even when the driver
    // was defaulted.
    isDefault = isDefault && user == null && password == null && database == null;
  }

  public Connection getConnection() throws SQLException, ToolException {
    if (conn == null) {
      try {
	DriverManager.registerDriver (new oracle.jdbc.driver.OracleDriver()); // make sure loaded
	// init runs on every call while conn is still null, so a failed attempt rereads the options
	// next time.
	init();
	String db;
	switch (driver) {
	case THIN:
	  // With no database the thin URL has no "@": "jdbc:oracle:thin:"; with database x it is
	  // "jdbc:oracle:thin:@x".
	  String thinDB = database==null ? "" : "@" + database;
	  db = "jdbc:oracle:thin:" + thinDB;
	  break;
	case KPRB:
	  db = "jdbc:oracle:kprb:@";
	  break;
	default:
	  // OCI always keeps the "@", giving "jdbc:oracle:oci8:@" when no database is set.
	  String oci8DB = (database==null ? "@" : "@" + database);
	  db = "jdbc:oracle:oci8:" + oci8DB;
	  break;
	}

	conn = getConnection (db, user, password);
	// Callers must commit explicitly on this connection.
	conn.setAutoCommit (false);

      } catch (SQLException sqlex) {
	throw sqlex;
      } catch (ToolException toolex) {
	throw toolex;
      } catch (RuntimeException ex) {
	// Only runtime failures from driver registration, init or the connect call are wrapped; SQL
	// and tool exceptions pass through unchanged.
	throw new ToolException ("while opening JDBC Connection", ex);
      } 
    }
    return conn;
  }

  private Connection getConnection (String db, String user, String password) throws SQLException {
    Properties up = new Properties();
    up.put("user", user);
    up.put("password", password);
    // SYS or INTERNAL in any letter case adds the sysdba internal_logon property.
    if (user.toUpperCase().equals("SYS") || user.toUpperCase().equals("INTERNAL"))
    {
      up.put("internal_logon", "sysdba");
    }

    return DriverManager.getConnection (db, up);
  }

  public boolean optionsSupplied() {
    return !isDefault;
  }

  /**
   * For compatibility, allow something like foo/bar@xyz as a db string
   * this creates user=foo, password=bar, database=xyz as necessary
   * unless later supplied/overridden by more specific options
   */
  void tryFullDBString (String dbString) throws ToolException {
    // user/password@database, with password and database optional, thus:
    //     foo/bar@xyz, user=foo, password=bar, database=xyz
    //     foo/@xyz,    user=foo, password=,    database=xyz
    //     foo@xyz,     user=foo,               database=xyz
    //     foo/bar,     user=foo, password=bar     
    //     foo//xyz,    user=foo, password=/xyz

    //first find where each part starts and ends
    int user_start = 0;
    int user_end = 0;

    int password_start = 0;
    int password_end = 0;

    int database_start = 0;
    int database_end = 0;

    int slash_index = dbString.indexOf ("/");
    int at_index = dbString.indexOf ("@");

    // Rejects strings such as foo@xyz/bar, where "@" precedes "/".
    if (slash_index != -1 && at_index != -1 && slash_index > at_index) 
    {
      throw new ToolException ("@ comes after / in database option");
    } 

    // assuming that all constraints pass, see what each substring is
    user_start = 0;
    // The user ends at the first "/", else at the first "@", else at the end of the string.
    if (slash_index != -1) 
    {
      user_end = slash_index;
    } else  if (at_index != -1) 
    {
      user_end = at_index;
    }
    else 
    {
      user_end = dbString.length();
    }

    if (slash_index != -1) 
    {
      // The password runs from just after "/" up to "@", or to the end when there is no "@".
      password_start = slash_index + 1;
      if (at_index == -1) 
      {
        password_end = dbString.length(); //end of string
      } else 
      {
        password_end = at_index;
      }
    }

    if (at_index != -1) 
    {
      // The database is everything after the first "@".
      database_start = at_index + 1;
      database_end = dbString.length();
    }

    // password and database are assigned only when their separator exists, so "foo" alone leaves
    // any earlier values untouched.
    user = dbString.substring (user_start, user_end);
    if (slash_index != -1) 
    {
      password = dbString.substring (password_start, password_end);
    }
    if (at_index != -1) 
    {
      database = dbString.substring (database_start, database_end);
    }
  }

  public String toString() {
    String driverName;
    switch (driver) {
    case THIN:  driverName = "thin";  break;
    case OCI:   driverName = "oci";   break;
    case KPRB:  driverName = "kprb";  break;
    default:    driverName = "";      break;
    }
   
    // The password is left out of this text.
    return "{driver=" + driverName + ", user=" + user + ", database=" + database + "}";
  }
}
