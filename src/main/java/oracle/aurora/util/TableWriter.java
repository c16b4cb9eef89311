/*
 * Buffers written characters and stores them as rows of at most 4000 characters in a table with
 * id, line and text columns; all rows from one writer share an id taken from a per-table sequence
 * whose name adds _ID. create and delete make and drop the table and its sequence. The insert
 * statement is prepared lazily on flush and closed either by close or when the end-of-call
 * registry calls act, after which the next flush prepares it again. Each flush commits its rows.
 */
package oracle.aurora.util;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.aurora.memoryManager.Callback;
import oracle.aurora.memoryManager.EndOfCallRegistry;
import oracle.jdbc.driver.OracleDriver;

public class TableWriter extends Writer implements Callback {
  private StringBuffer buffer = new StringBuffer();
  private int bufferLength;
  private int width = 30;
  private int lineNumber = 1;
  private Connection connection;
  private String tableName;
  private boolean closed;
  private long id = -1;
  private PreparedStatement insertStatement;

  /**
   * Matches the varchar2(4000) text column, so no row exceeds it.
   */
  protected static int TABLE_WIDTH = 4000;

  public TableWriter (String tableName) throws IOException {
    // A null connection makes init open the default server-side connection; a buffer length of 0
    // makes every write flush, since any length is at least 0.
    this(null, tableName, 0);
  }

  public TableWriter (String tableName, int bufferLength) throws IOException {
    this(null, tableName, bufferLength);
  }

  /**
   * Leaves bufferLength at 0, so each write is flushed straight to the table.
   */
  public TableWriter (Connection connection, String tableName) throws IOException {
    try {
      init(connection, tableName);
    } catch (SQLException e) {
      throw convert(e);
    }
  }

  public TableWriter (Connection connection, String tableName, int bufferLength) throws IOException {
    try {
      init(connection, tableName, bufferLength);
    } catch (SQLException e) {
      throw convert(e);
    }
  }

  /**
   * Invoked through the end-of-call registry; errors while closing are ignored, and clearing the
   * field makes the next flush prepare a new statement.
   */
  public void act (Object value) {
    if (insertStatement == null)
      return;
    try {
      insertStatement.close();
    }
    catch (SQLException _e) {}
    insertStatement = null;
  } 

  private void checkClosed () throws IOException {
    if (closed)
      throw new IOException("TableWriter(" + tableName + ") previously closed.");
  }

  public void close () throws IOException {
    if (!closed) {
      flush();
      try {
        if (insertStatement != null) {
          insertStatement.close();
          insertStatement = null;
        }
        connection.commit();
      } catch (SQLException ex) {
        throw convert(ex);
      }
    }
    // Reached only when flush and commit succeed; once set, close does nothing more and write or
    // flush throw.
    closed = true;
  }

  private static IOException convert (SQLException ex) {
    return new IOException("converted SQLException " + ex);
  }

  public static void create (String tableName) throws IOException {
    try {
      create(newConnection(), tableName);
    } catch (SQLException ex) {
      throw convert(ex);
    }
  }

  public static void create (Connection connection, String tableName) throws SQLException {
    Statement stmt = connection.createStatement();
    try {
      stmt.execute("create table " + tableName + " ( id number, line number, text varchar2(4000) )");
      stmt.execute("create sequence " + sequenceName(tableName));
    } finally {
      stmt.close();
    }
  }

  public static void delete (Connection connection, String tableName) throws SQLException {
    Statement stmt = null;
    try {
      stmt = connection.createStatement();
      try {
        stmt.execute("drop table " + tableName);
      } catch (SQLException ignore) {}
      try {
        stmt.execute("drop sequence " + sequenceName(tableName));
      } catch (SQLException ignore) {}
    } finally {
      if (stmt != null)
        stmt.close();
    }
  }

  public static void delete (String tableName) throws IOException {
    try {
      delete(newConnection(), tableName);
    } catch (SQLException ex) {
      throw convert(ex);
    }
  }

  private void ensureInsertStatement () throws SQLException {
    if (insertStatement != null)
      return;
    String insertCommand = "insert into " + tableName + " ( id, line, text ) "
      + "values ( :1, :2, :3 ) ";
    insertStatement = connection.prepareStatement(insertCommand);
    // Only the id is bound here; line and text are set per row in flush.
    insertStatement.setLong(1, id);
    try {
      // Registers this writer so act can close the statement when the call ends.
      EndOfCallRegistry.registerCallback(this);
    } catch (java.lang.UnsatisfiedLinkError ignore) {} // the native registry may be unavailable
  }

  public void flush () throws IOException {
    checkClosed();
    int pos = 0;
    int length = buffer.length();
    try {
      ensureInsertStatement();
      // For 9000 buffered characters this writes two full rows, 0 to 4000 and 4000 to 8000, and
      // the remainder below writes the last 1000 as a third row; lineNumber keeps counting across
      // flushes.
      for (int line = 0; line < length / TABLE_WIDTH; line++) {
        insertStatement.setInt(2, lineNumber);
        insertStatement.setString(3, buffer.substring(pos, pos + TABLE_WIDTH));
        insertStatement.execute();
        pos += TABLE_WIDTH;
        lineNumber++;
      }
      if (length % TABLE_WIDTH > 0) {
        insertStatement.setInt(2, lineNumber);
        insertStatement.setString(3, buffer.substring(pos));
        insertStatement.execute();
        lineNumber++;
      }
      connection.commit();
      // Cleared only after the commit, so on a database error the text stays buffered while
      // lineNumber may already have advanced.
      buffer.setLength(0);
    } catch (SQLException ex) {
      throw convert(ex);
    }
  }

  private void init (Connection connection, String tableName) throws SQLException {
    closed = false;
    this.tableName = tableName;
    if (connection == null)
      connection = newConnection();
    this.connection = connection;
    if (this.connection == null)
      this.connection = newConnection();
    Statement stmt = null;
    try {
      stmt = connection.createStatement();
      // The sequence's next value becomes the id shared by every row this writer inserts.
      ResultSet r = stmt.executeQuery("select " + sequenceName(tableName) + ".nextval " + " from dual");
      r.next();
      id = r.getInt(1);
    } finally {
      if (stmt != null)
        stmt.close();
    }
  }

  private void init (Connection connection, String tableName, int bufferLength) throws SQLException {
    closed = false;
    this.tableName = tableName;
    this.bufferLength = bufferLength;
    if (connection == null)
      connection = newConnection();
    this.connection = connection;
    Statement stmt = null;
    try {
      stmt = connection.createStatement();
      ResultSet r = stmt.executeQuery("select " + sequenceName(tableName) + ".nextval " + " from dual");
      r.next();
      id = r.getInt(1);
    } catch (SQLException ex) {
      throw ex;
    } finally {
      if (stmt != null)
        stmt.close();
    }
  }

  private static Connection newConnection ()
    throws SQLException {
    DriverManager.registerDriver(new OracleDriver());
    return DriverManager.getConnection("jdbc:oracle:kprb:@");
  }

  private static String sequenceName (String tableName) {
    // A name ending in a double quote keeps its quoting: "Log" in quotes gives "Log_ID" in quotes,
    // while LOG gives LOG_ID.
    boolean quoted = tableName.length() > 0 && tableName.charAt(tableName.length() - 1) == '"';
    String result;
    if (quoted)
      result = tableName.substring(0, tableName.length() - 1) + "_ID\"";
    else
      result = tableName + "_ID";
    return result;
  }

  public String toString () {
    return super.toString() + '(' + tableName + ')';
  }

  public void write (char[] chars, int off, int len) throws IOException {
    checkClosed();
    buffer.append(chars, off, len);
    // Flushes once the buffer reaches bufferLength characters.
    if (buffer.length() >= bufferLength)
      flush();
  }
}
