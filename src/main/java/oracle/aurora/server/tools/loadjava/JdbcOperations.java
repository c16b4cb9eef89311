/*
 * Issues the SQL and PL/SQL that loadjava needs against the connection held by the shared
 * LoadJavaState. This covers recording and removing class MD5 hashes, finding grantees and
 * revoking EXECUTE, public synonyms, ALTER JAVA CLASS changes, invoking a class, verifier and BTL
 * control, and existence checks. Names go into statement text through doubleQuote, singleQuote and
 * schemaAsPrefix, which double any embedded quote so it cannot end the literal. Most operations
 * catch SQLException, report it through err with a message saying what was being done, and return
 * false or an empty result. The throwing executeDDL and executeSelect overloads are wrapped by
 * versions that report instead.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.util.msg.Msg;
import oracle.jdbc.driver.OracleLog;

class JdbcOperations
  extends Base
{
  /**
   * Builds the reported message texts, filling the {0} and {1} placeholders with the given
   * arguments.
   */
  private Msg mkMsg;
  {
    mkMsg = MkMsg.mkMsg;
  }

  static final String lobTableName = "CREATE$JAVA$LOB$TABLE";
  static final String md5TableName = "JAVA$CLASS$MD5$TABLE";
  /**
   * Schema SCOTT gives "SCOTT".CREATE$JAVA$LOB$TABLE, while a null or empty schema gives the bare
   * table name; md5Table works the same way.
   */
  static String lobTable(String schema) {
    return schemaAsPrefix(schema) + lobTableName;
  }
  static String md5Table(String schema) {
    return schemaAsPrefix(schema) + md5TableName;
  }

  /*
   * Return a String consisting of the supplied word preceded and 
   * followed by a double-quote character, with any double-quote
   * character inside the word doubled.
   */
  static String doubleQuote(String w) {
   // For example a"b becomes "a""b", quotes included, so the result is a single quoted identifier.
   return "\"" + replaceAll(w, '"', "\"\"") + "\""; 
  }

  /*
   * Return a String consisting of the supplied word preceded and 
   * followed by a single-quote character, with any single-quote
   * character inside the word doubled.
   */
  static String singleQuote(String w) {
   return "'" + replaceAll(w, '\'', "''") + "'";
  }

  /**
   * Returns w itself when it is null or contains no c; otherwise every c is replaced by with. The
   * extra 8 is only an initial capacity, since StringBuffer grows as needed.
   */
  private static String replaceAll(String w, char c, String with) {
    if (w == null || w.indexOf(c) < 0)
      return w;
    StringBuffer sb = new StringBuffer(w.length() + 8);
    for (int i = 0; i < w.length(); i++) {
      char ch = w.charAt(i);
      if (ch == c)
        sb.append(with);
      else
        sb.append(ch);
    }
    return sb.toString();
  }

  /*
   * Return the String representing the schema passed in as an acceptable
   * prefix. For a null or zero-length schema, this is the empty string,
   * otherwise it's the schema name double-quoted followed by '.'.
   */
  static String schemaAsPrefix(String sName) {
    String prefix = "";
    if (sName != null && sName.length() > 0)
      prefix = doubleQuote(sName) + ".";
    return prefix;
  }

  JdbcOperations(LoadJavaState state) {
    super(state);
  }

  /**
   * Removes the hash row for this object's MD5-table name, first making sure the table exists in
   * the object's schema. It returns false only when the delete or the close throws, so deleting a
   * name that has no row still returns true.
   */
  boolean deleteMD5(SchemaObject schemaObject) {
    getState().createMD5Table(schemaObject.getSchema());
    
    Connection conn = getState().getConnection();

    String classname = schemaObject.getNameForMD5Table();
    schemaObject.getType();

    PreparedStatement pstmt = null;
    boolean ok = true;

    schemaObject.getJdbc();
    String tableName = md5Table(schemaObject.getSchema());
    try {
      try {
	pstmt = conn.prepareStatement
	  ("DELETE FROM " + tableName + " WHERE NAME = ? ");
	pstmt.setString(1, classname);
	
	pstmt.executeUpdate();	  
      } finally {
	if (pstmt != null) pstmt.close();
      }
    } catch (SQLException e) {
      getState().err(e, mkMsg.m("deleting MD5 of {0}", classname));
      ok = false;
    }
    return ok;
  }

  /**
   * Only inserts a row: a null newMD5 does nothing and returns false, and done becomes true only
   * after executeUpdate returns.
   */
  boolean updateMD5(SchemaObject schemaObject, byte[] newMD5) {
    getState().createMD5Table(schemaObject.getSchema());

    String when = mkMsg.m("updating MD5 of {0}", schemaObject.toString());
    
    schemaObject.getJdbc();
    String tableName = md5Table(schemaObject.getSchema());
    Connection conn = getState().getConnection();

    String classname = schemaObject.getNameForMD5Table();
    schemaObject.getType();

    PreparedStatement pstmt = null;
    boolean done = false;
    try {
      try {
	if (newMD5 != null) {
	  pstmt = conn.prepareStatement
	    ("INSERT INTO " + tableName + " (NAME, MD5) VALUES(?, ?)");
	  pstmt.setString(1, classname);
	  pstmt.setBytes(2, newMD5);
	  pstmt.executeUpdate();	  
	  done = true;
	}
      } finally {
	schemaObject.closeStatement(pstmt, when);
      }
    } catch (SQLException e) {
      getState().err(e, when);
    }
    return done;
  }


  /**
   * Revokes EXECUTE from every grantee found by allGrantees. Because of ok && revoke(...), once
   * one revoke fails the rest are not attempted, though the enumeration is still walked to its
   * end. A failed lookup yields no grantees, and the result is then true.
   */
  public boolean clearAllGrants(SchemaObject sObj) {
    // This version doesn't do revokes in batches.
    Enumeration g = allGrantees(sObj);
    boolean ok = true;

    while (g.hasMoreElements()) {
      String grantee = (String) g.nextElement();
      ok = ok && revoke(sObj, grantee);
    }

    return ok;
  }

  public boolean revoke(SchemaObject schemaObject, String grantee) {
    msg(mkMsg.m("revoking : execute on {0} from {1}", 
		schemaObject.toString(),
		grantee));

    schemaObject.getSchema();
    // The object name goes through DDLName and is quoted, and grantee is double-quoted too.
    String sql = "REVOKE EXECUTE ON " + DDLName(schemaObject) + " FROM " + doubleQuote(grantee);
    
    return executeDDL(sql, "revoking execute from " + grantee);
  }  

  public Enumeration allGrantees(SchemaObject schemaObject) {
    String schema = schemaObject.getSchema();
    // With no schema, the current user's USER_TAB_PRIVS is searched; with a schema, ALL_TAB_PRIVS
    // is also filtered on TABLE_SCHEMA. Values go in as single-quoted literals, so A'B becomes
    // 'A''B'.
    String table = (schema == null) ? "USER_TAB_PRIVS" : "ALL_TAB_PRIVS";
    String condition = 
      "PRIVILEGE = 'EXECUTE' AND TABLE_NAME = " + singleQuote(schemaObject.getShortname());
    if (schema != null)
      condition = condition + " AND TABLE_SCHEMA = " + singleQuote(schema);
    String what = "looking for users with execute on " + schemaObject;

    // Lookup failures are reported and give an empty enumeration instead of an exception.
    return executeSelect("DISTINCT GRANTEE", table, condition, what);
  }

  /*
   * Drop the public synonym of the supplied SchemaObject
   */
  public boolean dropSynonym(SchemaObject schemaObject)
    {
    String classname = schemaObject.getName();

    Connection conn = getConnection();

    Statement stmt = null;
    boolean done = false;
    try {
      stmt = conn.createStatement();	
      // The synonym is named by the object's full name, quoted.
      stmt.execute("drop public synonym " + doubleQuote(classname));
      done = true;
    }
    catch (SQLException e)
    {
      // ORA-01432: the synonym doesn't exist, which counts as done
      if (1432 != e.getErrorCode())
        err(e, mkMsg.m("dropping synonym {0}", classname));
      else
        done = true;
    } finally {
      // The close runs whether or not the drop worked; a failed close is reported but does not
      // change done.
      closeStatement(stmt, "dropping synonym " + classname);
    }
    return done;
  }  


  public boolean synonym(SchemaObject schemaObject) {
    String classname = schemaObject.getName();
    Connection conn = getState().getConnection();
    msg(mkMsg.m("synonym  : {0}", classname));

    boolean ok = true;

    // Any existing synonym is dropped first so the create is not rejected because the name is
    // already taken. The drop's result is ignored, and its errors other than ORA-01432 are only
    // reported.
    dropSynonym(schemaObject);
    try {
      Statement stmt = null;
      try {
	// The synonym takes the quoted name and its target the DDL name, for example "pkg/Foo" for "SCOTT"."pkg/Foo".
	stmt = conn.createStatement();	
	stmt.execute
	  ("create public synonym " + doubleQuote(classname) + 
	   " for " + DDLName(schemaObject));
      } finally {
	if (stmt != null) stmt.close();
      }
    }
    catch (SQLException e)
    {
      err(e, mkMsg.m("creating public synonym for {0}", classname));
      ok = false;
    }

    return ok;
  }

  boolean alterDefiner(SchemaObject sObj, boolean flag) {
    // true selects definer rights and false invoker (CURRENT_USER) rights; the spaces around each
    // word keep the concatenated DDL well formed.
    String authid = flag ? " DEFINER " : " CURRENT_USER ";
    msg(mkMsg.m("alter   : setting rights of {0} to {1}",
		sObj.toString(),
		authid));
    String name = DDLName(sObj);
    return executeDDL("ALTER JAVA CLASS " + name + " AUTHID " + authid,
		      "setting definer vs. invoker of " + sObj);
  }

  boolean alterResolver(SchemaObject sObj, String resolverSpec) {
    String what = mkMsg.m("setting resolver of {0} to {1}", 
			  sObj.toString(), 
			  resolverSpec);
    msg(mkMsg.m("alter   : {0}", what));
    // resolverSpec is spliced in unquoted, so it must already be valid resolver syntax; CHECK is
    // appended after it.
    return executeDDL("ALTER JAVA CLASS " + DDLName(sObj) + 
		      " RESOLVER " + 
		      resolverSpec +
		      " CHECK ", 
		      what);
  }

  boolean invokeClass(SchemaObject schemaObject) {
      String schema = schemaObject.getSchema();
      String classname = schemaObject.getName();
      
      boolean done = false;
      Connection conn = getConnection();
      msg(mkMsg.m("invoking  : {0}", classname));
      try {
	  CallableStatement invokeStmt = null;
	  try {
	      // The class name is passed with slashes turned into dots, so pkg/Foo is sent as pkg.Foo.
	      // A non-null VARCHAR result is reported as an error text, and only a null result counts
	      // as success.
	      invokeStmt = 
	       conn.prepareCall("{? = call dbms_java.deploy_invoke(?,?) }");
	      invokeStmt.registerOutParameter(1, Types.VARCHAR);
	      invokeStmt.setString(2, schema);
	      invokeStmt.setString(3, classname.replace('/', '.'));
	      invokeStmt.execute();
	      String result = invokeStmt.getString(1);
	      if (result != null)
		  err(mkMsg.m("result of invoking class {0}: {1}",
			      classname, result));
	      else
		  done = true;
	  } finally {
	      closeStatement(invokeStmt, mkMsg.m("invoking class {0}", classname));
	  }
      } catch (SQLException e) {
	  err(e, mkMsg.m("invoking class {0}", classname));
      }
      return done;
  }


  /** Does the specified user exist? */
  boolean userExists(String user)
  { 
    Connection conn = getConnection();
    
    boolean exists = false;
    PreparedStatement stmt = null;
    try {
      String sql = "select count(*) from all_users where username = ?";
      stmt = conn.prepareStatement(sql);
      //throws SQLException
      stmt.setString(1, user);
      //throws SQLException
      ResultSet rset = stmt.executeQuery();
      // A COUNT(*) with no GROUP BY always returns exactly one row, so the first next() lands on
      // it.
      rset.next();   // Note: not checking return value
      exists = (rset.getInt(1) > 0);
    } catch (SQLException sqlex) {
      String when = mkMsg.m("checking for existence of user {0}", user);
      err(sqlex, when);
    } finally {
      closeStatement(stmt, mkMsg.m("checking for existence of user {0}", user));
    }
    return exists;
  }

  boolean tableExists(String table) {
    boolean exists = false;
    Connection conn = getConnection();
    Statement stmt = null;

    String when = mkMsg.m("testing for existence of {0}", table);
    
    try {
      try {
	// Existence is probed by running a query on the table, and any SQLException leaves exists
	// false.
	stmt = conn.createStatement();
	// throws SQLException for table or view that doesn't exist
	stmt.execute("select * from " + table);
	exists = true;
      } finally {
	if (stmt != null) stmt.close();
      }

    } catch (SQLException sqlex) {
      // ORA-00942: table or view does not exist
	  if (!(getLog().checkCode(sqlex, 942))) {
	      // Only errors other than ORA-00942 are reported, so a missing table gives false quietly.
	      getLog().err(sqlex, when);
	  }
    }
    
    return exists;
  }

  void turnVerifier(boolean on) {
    // 1 or 0 is written into the call text as a literal, enabling or disabling the verifier.
    int flag = on ? 1 : 0;
    Connection conn = getConnection();

    Statement stmt = null;
    try {
      try {
	stmt = conn.createStatement();	
	stmt.execute("call dbms_java.set_verifier(" + flag + ")");
      } finally {
	if (stmt != null) stmt.close();
      }
    } catch (SQLException e) {
      err(e, mkMsg.m("turning off verifier"));
    }
  }

  /*
   * startBTL: initialises and starts BTL with the supplied prefix,
   * using the default tablespaces and marking the input as not verified.
   */

  public void startBTL(String prefix) {
    Connection conn = getConnection();
    CallableStatement call = null;
    try {
      try {
	call = conn.prepareCall
	  ("begin :1 := dbms_java.init_btl(:2, :3, :4, :5); end;");
	call.registerOutParameter(1, Types.NUMERIC);
	call.setString(2, prefix);

	call.setInt(3, 0); // table space id: default
	call.setInt(4, 0);// object table space id: default
	call.setInt(5, 0); // verified: false
	call.execute();
	// getBoolean reads the NUMERIC result, so zero gives false; a failed init is only reported,
	// and start_btl still runs after it.
	if (!call.getBoolean(1))
	  err("Initializing BTL " + prefix);
	// The first statement is closed here because call is reassigned, and the finally closes only
	// the second one.
	call.close();
	call = conn.prepareCall("begin dbms_java.start_btl(); end;");

	call.execute();
      } finally {
	if (call != null) call.close();
      }
    } catch (SQLException e) {
      err(e, "initializing and starting btl " + prefix);
    }
  }
  
  /** Sends JDBC driver trace output to the supplied writer. */
  void startJDBCLogging(PrintWriter out) {
    // The writer is set before the trace configuration and submodule mask are applied.
    OracleLog.setLogWriter(out);
    OracleLog.config(20, 1, 32);
    OracleLog.setSubmodMask(1, 156);
  }

  
  /*
   * terminateBTL: terminates BTL started by startBTL.
   */

  void terminateBTL(String prefix) {
    Connection conn = getConnection();
    CallableStatement call = null;
    try {
      try {
	call = conn.prepareCall("begin dbms_java.terminate_btl(); end;");
	call.execute();
      } finally {
	if (call != null) call.close();
      }
    } catch (SQLException e) {
      // prefix is used only in this error text.
      err(e, "terminating btl " + prefix);
    }
  }  

  /*
   * Return a String representing the name of the supplied SchemaObject
   * in a form acceptable in DDL operations
   */
  String DDLName(SchemaObject schemaObject)
  {
    // Schema SCOTT and name pkg/Foo give "SCOTT"."pkg/Foo"; with no schema, only the quoted name
    // remains.
    String name = schemaAsPrefix(schemaObject.getSchema()) 
      + doubleQuote(schemaObject.getName());
    return name;
  }

  /**
   * Runs the DDL and returns true, or reports the SQLException with the what text and returns
   * false.
   */
  boolean executeDDL(String ddl, String what) {
    boolean ok;
    try {
      executeDDL(ddl);
      ok = true;
    } catch (SQLException sqlex) {
      ok = false;
      err(sqlex, what);
    }
    return ok;
  }

  void executeDDL(String ddl) throws SQLException {
    Connection conn = getConnection();
      
    Statement stmt = null;
    try {
      stmt = conn.createStatement();	
      stmt.execute(ddl);
      // Closing here and again in the finally covers the path where execute throws; JDBC defines
      // close on an already closed Statement as having no effect.
      stmt.close();
    } finally {
      closeStatement(stmt);
    }
  }

  Enumeration executeSelect(String columns,
				String table,
				String condition,
				String what) {
    try {
      return executeSelect(columns, table, condition);
    } catch (SQLException sqlex) {
      err(sqlex, what);
      return new Vector().elements();
    }
  }

  Enumeration executeSelect(String columns,
				String table,
				String condition)
   throws SQLException {
    Vector results = new Vector();
    // A null column list selects every column, and a null condition becomes the word TRUE; only
    // the first column of each row is kept, as a String.
    if (columns == null)
      columns = "*";
    if (condition == null)
      condition = "TRUE";
      
    Connection conn = getConnection();
      
    Statement stmt = null;
    try {
      stmt = conn.createStatement();	
      ResultSet rs = stmt.executeQuery
	("SELECT " + columns + " FROM " + table + " WHERE " + condition);
      while (rs.next())
	results.addElement(rs.getString(1));

      stmt.close();
    } finally {
      closeStatement(stmt);
    }

    // Results are held in the Vector, so the enumeration stays usable after the statement is
    // closed.
    return results.elements();
  }

  void closeStatement(Statement stmt) throws SQLException {
    if (stmt != null) stmt.close();
  }

  /**
   * Reports a failed close through err instead of throwing, for use in finally blocks.
   */
  void closeStatement(Statement stmt, String what) {
    try {
      closeStatement(stmt);
    } catch (SQLException sqlex) {
      err(sqlex, what);
    }
  }
}
