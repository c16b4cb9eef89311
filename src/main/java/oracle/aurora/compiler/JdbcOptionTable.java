/*
 * Keeps option values as rows of a JAVA$OPTIONS table with WHAT, OPT and VALUE columns, plus an
 * in-memory Vector of those rows that lookups enumerate. The constructor loads the rows, keeping
 * those whose level is a prefix of what. resetValues and addValue then change both the Vector and
 * the table. Whether the table exists is checked once and cached, and a connection is opened on
 * first use when none was given. SQL errors in the writing methods are swallowed, so the Vector
 * can change while the table does not.
 */
package oracle.aurora.compiler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class JdbcOptionTable extends OptionTable {
  String url;
  String what;
  Connection connection;
  Vector rows;
  Boolean exists;

  /**
   * A null WHAT column becomes the level "", so SelectRows can call equals on level without
   * meeting null.
   */
  class Row {
    String level;
    String option;
    String value;
    Row(String level, String option, String value) {
      this.level = level;
      if (this.level == null)
	this.level = "";
      this.option = option;
      this.value = value;
    }
    public String toString() {
      return new StringBuffer().append("OptionRow(level ").append(level).append(", option ").append(option)
	.append(", value ").append(value).append(")").toString();
    }
  }
  
  public JdbcOptionTable(Connection connection, String what)
    throws SQLException {
    this.connection = connection;
    setRows(what);
  }

  /**
   * When the constructor got a null connection, one is opened through CompilerConnection on first
   * need and kept.
   */
  Connection getConnection() throws SQLException {
    if (connection == null) {
       connection = new CompilerConnection().getConnection();
    }
    return connection;
  }
  public JdbcOptionTable(Connection connection) throws SQLException
  {
	  this(connection, null);
  }
  
  boolean tableExists() throws SQLException {
    // A null value means not yet checked; after the first query the answer is reused.
    if (exists == null) {
      Statement check = getConnection().createStatement();
      ResultSet r = check.executeQuery("SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'JAVA$OPTIONS'");
      exists = new Boolean(r.next());
      check.close();
    }    
    return exists;
  }
  
  void createTable() throws SQLException {
    if (!tableExists()) {
      try {
	Statement check = getConnection().createStatement();
	try {
	  check.execute(
	                "CREATE TABLE JAVA$OPTIONS ( " +
		        "WHAT VARCHAR2(128), " +
		        "OPT VARCHAR2(20), " +
		        "VALUE VARCHAR2(128))");
	  }
	  finally {
	     check.close();
	  }
	  // Set only after CREATE succeeds; a failed CREATE is ignored and leaves exists false.
	  exists = new Boolean(true);
      } catch (SQLException ex) {}
    }
  }

  Vector setRows(String what) throws SQLException {
    rows = new Vector();
    if (tableExists()) {
      String selectSQL = "SELECT WHAT, OPT, VALUE FROM JAVA$OPTIONS";
      PreparedStatement select = getConnection().prepareStatement(selectSQL);
      try {
	ResultSet results = select.executeQuery();
	while (results.next()) {
	  Row row = new Row(results.getString(1), results.getString(2), results.getString(3));
	  // A null what keeps every row. Otherwise, what "a.b.C" keeps rows with levels "", "a", "a.b"
	  // and "a.b.C", and drops rows with level "a.c".
	  if (what == null || what.startsWith(row.level))
	    rows.addElement(row);
	  }
      } finally {
	  select.close();
      }
    }
    return rows;
  }
  
  Vector getRows() {
    if (rows == null) {
      try {
        setRows(null);
      } catch (SQLException ex) {}
    }
    return rows;
  }
  
  /**
   * Filters the loaded rows lazily to those whose level and option match exactly. One look-ahead
   * row is held in nextRow: makeReady fills it, and nextElement hands it out and clears it.
   */
  class SelectRows implements Enumeration {
    Enumeration all;
    Row nextRow;
    String level;
    String option;
    SelectRows(String level, String option) {
      all = getRows().elements();
      nextRow = null;
      this.level = level;
      this.option = option;
    }
    private void makeReady() {
      while (nextRow==null && all.hasMoreElements()) {
        Row row = (Row)all.nextElement();
	if (row.level.equals(level) && row.option.equals(option))
	  nextRow = row;
      }
    }
    public boolean hasMoreElements() {
      makeReady();
      return (nextRow != null);
    }
    public Object nextElement() {
      makeReady();
      if (nextRow != null) {
        Row result = nextRow;
	nextRow = null;
	return result;
      }  
      else
	throw new NoSuchElementException();
    }
  }

  /**
   * Yields only the VALUE string of each matching row.
   */
  class SelectValues extends SelectRows {
    SelectValues(String level, String option) {
      super(level, option);
    }
    public Object nextElement() {
      Row row = (Row)super.nextElement();
      return row.value;
    }
  }
  
  public Enumeration getValues(String level, String option) {
    return new SelectValues(level, option);
  }
  
  public void resetValues(String what, String option) {
    if (what == null)
      what = "";
    Enumeration old = new SelectRows(what, option);
    // Matching rows are gathered first and removed afterwards, so the Vector is not changed while
    // it is being enumerated.
    Vector forDeletion = new Vector();
    while (old.hasMoreElements()) {
	Row row = (Row)old.nextElement();
	forDeletion.addElement(row);
    }
    Enumeration d = forDeletion.elements();
    while (d.hasMoreElements()) {
	Row row = (Row)d.nextElement();
	getRows().removeElement(row);
    }
    try {
      if (tableExists()) {
        PreparedStatement del = getConnection().prepareStatement(
			"DELETE FROM JAVA$OPTIONS WHERE WHAT = ? AND OPT = ?");
	try {
	  del.setString(1, what);
	  del.setString(2, option);
	  del.execute();
	} finally {
		del.close();
	}
	// Rows read back with a null WHAT got level "", and what was set to "" when null, so this
	// second DELETE also removes the null-level rows in the table.
	if (what == null || what.equals("")) {
	  PreparedStatement delNull = getConnection().prepareStatement(
		    "DELETE FROM JAVA$OPTIONS WHERE WHAT IS NULL AND OPT = ?");
	  try {
	    delNull.setString(1, option);
	    delNull.execute();
	  } finally {
		delNull.close();
	  }
	}
      }
    } catch (SQLException ex) {}
  }
 
  public void addValue(String what, String option, String value) {
    // Row stores a null what as "" in memory, while the INSERT below writes null to the column.
    Row row = new Row(what, option, value);
    rows.addElement(row);
    try {
      // The table is created on the first insert if it does not exist yet.
      createTable();
      PreparedStatement add = getConnection().prepareStatement(
			"INSERT INTO JAVA$OPTIONS VALUES(?, ?, ? )");
      try {
        add.setString(1, what);
        add.setString(2, option);
        add.setString(3, value);
        add.executeUpdate();
      } finally {
        add.close();
      }
    } catch (SQLException ex) {}
  }
}
