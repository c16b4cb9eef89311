package oracle.aurora.server.tools.loadjava;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.OptionFile;
import oracle.aurora.util.tools.Options;

/**
 * The state that the objects of one loadjava, dropjava or genmissing run share: the options, the
 * database settings and the connection, the log, and the helpers made on first use (SQL
 * operations, versions, missing classes, publishing). It parses the arguments that belong to
 * the database and the log, creates loadjava's tables, and carries a cancel request.
 */
class LoadJavaState {
  private Msg mkMsg = MkMsg.mkMsg;

  private Options opts;
  private DatabaseOptions database;
  private LoadJavaLog log;
  private Connection conn;

  private JdbcOperations jdbc;
  private LoadJavaVersion version;
  private GenMissing genMissing;
  private Publish publish;

  /** the verifier as last set; the server starts with it on */
  private boolean verifier = true;
  private String cancelled;

  LoadJavaState() {
    this(new LoadJavaOptions());
  }

  LoadJavaState(Options opts) {
    this(opts, null, null);
  }

  LoadJavaState(Options opts, DatabaseOptions database, LoadJavaLog log) {
    this.opts = opts;
    this.database = database;
    this.log = log;
  }

  Options getOpts() { return opts; }

  //-------------------------------------------------- arguments

  /** Parses the options of this state, then the database and log arguments. */
  void parseArgs(Options.Args args) throws ToolsException {
    getOpts().parseArgs(args);
    parseArgs(args, getOpts());
  }

  /**
   * opts, already parsed, become the options of this state. Database arguments replace the
   * database settings given before, if any are on the command line; log arguments go to the log.
   */
  void parseArgs(Options.Args args, Options opts) throws ToolsException {
    this.opts = opts;
    DatabaseOptions db = new DatabaseOptions();
    db.parseArgs(args);
    if (database == null || db.optionsSupplied()) {
      database = db;
    }
    getLog().getOpts().parseArgs(args);
  }

  /** Sets an option; the log takes its own options too. */
  void set(String option, Object value) {
    if (getLog().getOpts().isProperty(option)) {
      getLog().getOpts().set(option, value);
    }
    getOpts().set(option, value);
  }

  //-------------------------------------------------- database

  void setDatabase(DatabaseOptions database) {
    if (database != null) {
      this.database = database;
    }
  }

  /** Whether the database settings were given, on the command line or by setDatabase. */
  boolean databaseSupplied() {
    return database != null && database.optionsSupplied();
  }

  void setConnection(Connection conn) { this.conn = conn; }

  /**
   * The connection given, set as -connection, or else made from the database settings on first
   * use. A failure to connect aborts the run.
   */
  Connection getConnection() {
    if (conn == null) {
      conn = (Connection) getOpts().getObject("-connection", Connection.class);
    }
    if (conn == null) {
      if (database == null) {
        try {
          database = new DatabaseOptions();
          database.parseArgs(new String[0]);
        } catch (ToolsException ex) {
          throw new ConnectionError(ex.getMessage());
        }
      }
      try {
        conn = database.connect();
      } catch (SQLException ex) {
        throw new ConnectionError(ex.getMessage());
      } catch (ToolsException ex) {
        throw new ConnectionError(ex.getMessage());
      }
    }
    return conn;
  }

  //-------------------------------------------------- log

  LoadJavaLog getLog() {
    if (log == null) {
      log = new LoadJavaLog();
    }
    return log;
  }

  void setLog(LoadJavaLog log) {
    if (log != null) {
      this.log = log;
    }
  }

  void msg(String msg) { getLog().msg(msg); }
  void err(String msg) { getLog().err(msg); }
  void err(Exception ex, String when) { getLog().err(ex, when); }
  void warn(String msg) { getLog().warn(msg); }
  void failErr(String msg) { getLog().failErr(msg); }

  //-------------------------------------------------- helpers

  JdbcOperations getJdbc() {
    if (jdbc == null) {
      jdbc = new JdbcOperations(this);
    }
    return jdbc;
  }

  LoadJavaVersion getVersion() {
    if (version == null) {
      version = new LoadJavaVersion(this);
    }
    return version;
  }

  GenMissing getGenMissing() {
    if (genMissing == null) {
      genMissing = new GenMissing(getOpts(), this);
    }
    return genMissing;
  }

  Publish getPublish() {
    if (publish == null) {
      publish = new Publish(this);
    }
    return publish;
  }

  /**
   * The option file named by -optionfile, or the option table named by -optiontable (rows of
   * pattern, option and value); null when there is neither.
   */
  OptionFile getOptionFile() {
    String file = getOpts().getString("-optionfile");
    String table = getOpts().getString("-optiontable");
    OptionFile optionFile = null;
    if (file != null) {
      try {
        FileInputStream in = new FileInputStream(file);
        try {
          optionFile = new OptionFile(getOpts(), getLog(), in);
        } finally {
          in.close();
        }
      } catch (IOException ex) {
        err(ex, mkMsg.m("reading option file {0}", file));
        throw new ToolsError(mkMsg.m("could not read option file {0}", file));
      }
    } else if (table != null) {
      Statement stmt = null;
      try {
        try {
          stmt = getConnection().createStatement();
          ResultSet rs = stmt.executeQuery("select * from " + table);
          optionFile = new OptionFile(getOpts(), getLog(), rs);
        } finally {
          if (stmt != null) stmt.close();
        }
      } catch (SQLException ex) {
        err(ex, mkMsg.m("reading option table {0}", table));
        throw new ToolsError(mkMsg.m("could not read option table {0}", table));
      }
    }
    return optionFile;
  }

  //-------------------------------------------------- tables

  boolean tableExists(String table) {
    return getJdbc().tableExists(table);
  }

  /** The table the bytes of each object are loaded into before they are created from it. */
  void createLobTable(String schema) {
    String table = new LoadJavaOptions(getOpts()).lobTable(schema);
    if (!tableExists(table)) {
      getJdbc().executeDDL("create table " + table +
                           " (NAME VARCHAR2(4000), LOB BLOB, LOADTIME DATE)",
                           mkMsg.m("creating {0}", table));
    }
  }

  /** The table of the MD5 of each object loaded, by which unchanged files are skipped. */
  void createMD5Table(String schema) {
    String table = new LoadJavaOptions(getOpts()).md5Table(schema);
    if (!tableExists(table)) {
      getJdbc().executeDDL("create table " + table +
                           " (NAME VARCHAR2(4000), MD5 RAW(16))",
                           mkMsg.m("creating {0}", table));
    }
  }

  /** Turns the verifier of the server on or off, if it is not so already. */
  void setVerifier(boolean on) {
    if (on != verifier) {
      getJdbc().turnVerifier(on);
      verifier = on;
    }
  }

  //-------------------------------------------------- cancel

  void setCancelled(String msg) { cancelled = msg; }

  /** Ends the run with the reason given to setCancelled, if it was called. */
  void checkCancelled() {
    if (cancelled != null) {
      throw new ToolsError(cancelled);
    }
  }
}
