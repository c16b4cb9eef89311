/*
 * Stand-in database driver (not the vendor's): one database session. It holds an H2 connection
 * to the database file, whose current schema is the session's user, and answers for the
 * OracleConnection that the tools see. On each open it makes sure that the database holds the
 * stand-in's dictionary: the schema objects, errors, grants and public synonyms tables in SYS,
 * the dictionary views the tools read, and the SQL functions they call.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;

class Session implements InvocationHandler
{
  static final String[] dictionary = {
    "CREATE SCHEMA IF NOT EXISTS SYS",
    "CREATE TABLE IF NOT EXISTS SYS.JAVA$OBJECTS (OWNER VARCHAR(128), NAME VARCHAR(4000), "
      + "TYPE VARCHAR(20), STATUS VARCHAR(7), BYTES BLOB, SOURCE VARCHAR(4000), "
      + "RESOLVER VARCHAR(4000), AUTHID VARCHAR(12), PRIMARY KEY (OWNER, NAME, TYPE))",
    "CREATE TABLE IF NOT EXISTS SYS.JAVA$ERRORS (OWNER VARCHAR(128), NAME VARCHAR(4000), "
      + "TYPE VARCHAR(20), SEQUENCE INT, TEXT VARCHAR(4000))",
    "CREATE TABLE IF NOT EXISTS SYS.JAVA$GRANTS (OWNER VARCHAR(128), NAME VARCHAR(4000), "
      + "GRANTOR VARCHAR(128), GRANTEE VARCHAR(128), PRIVILEGE VARCHAR(40))",
    "CREATE TABLE IF NOT EXISTS SYS.JAVA$SYNONYMS (OWNER VARCHAR(128), NAME VARCHAR(4000), "
      + "TABLE_OWNER VARCHAR(128), TABLE_NAME VARCHAR(4000), PRIMARY KEY (OWNER, NAME))",
    "CREATE TABLE IF NOT EXISTS SYS.JAVA$CALLSPECS (OWNER VARCHAR(128), NAME VARCHAR(128), "
      + "SPEC VARCHAR(4000), PRIMARY KEY (OWNER, NAME))",
    "CREATE VIEW IF NOT EXISTS SYS.ALL_OBJECTS AS SELECT OWNER, NAME OBJECT_NAME, "
      + "TYPE OBJECT_TYPE, STATUS FROM SYS.JAVA$OBJECTS",
    "CREATE VIEW IF NOT EXISTS SYS.USER_OBJECTS AS SELECT NAME OBJECT_NAME, TYPE OBJECT_TYPE, "
      + "STATUS FROM SYS.JAVA$OBJECTS WHERE OWNER = CURRENT_SCHEMA",
    "CREATE VIEW IF NOT EXISTS SYS.ALL_ERRORS AS SELECT OWNER, NAME, TYPE, SEQUENCE, TEXT "
      + "FROM SYS.JAVA$ERRORS",
    "CREATE VIEW IF NOT EXISTS SYS.USER_ERRORS AS SELECT NAME, TYPE, SEQUENCE, TEXT "
      + "FROM SYS.JAVA$ERRORS WHERE OWNER = CURRENT_SCHEMA",
    "CREATE VIEW IF NOT EXISTS SYS.ALL_USERS AS SELECT SCHEMA_NAME USERNAME "
      + "FROM INFORMATION_SCHEMA.SCHEMATA "
      + "WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC', 'DBMS_JAVA')",
    "CREATE VIEW IF NOT EXISTS SYS.ALL_TAB_PRIVS AS SELECT GRANTOR, GRANTEE, "
      + "OWNER TABLE_SCHEMA, NAME TABLE_NAME, PRIVILEGE FROM SYS.JAVA$GRANTS",
    "CREATE VIEW IF NOT EXISTS SYS.USER_TAB_PRIVS AS SELECT GRANTEE, OWNER, NAME TABLE_NAME, "
      + "GRANTOR, PRIVILEGE FROM SYS.JAVA$GRANTS "
      + "WHERE CURRENT_SCHEMA IN (OWNER, GRANTOR, GRANTEE)",
    "CREATE VIEW IF NOT EXISTS SYS.USER_TABLES AS SELECT TABLE_NAME "
      + "FROM INFORMATION_SCHEMA.TABLES "
      + "WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE'",
    "CREATE ALIAS IF NOT EXISTS SYS.EMPTY_BLOB FOR 'oracle.jdbc.driver.Procedures.emptyBlob'",
    "CREATE SCHEMA IF NOT EXISTS DBMS_JAVA",
    "CREATE ALIAS IF NOT EXISTS DBMS_JAVA.SHORTNAME FOR 'oracle.jdbc.driver.Procedures.shortname'",
    "CREATE ALIAS IF NOT EXISTS DBMS_JAVA.LONGNAME FOR 'oracle.jdbc.driver.Procedures.longname'",
  };

  /** The session whose server call runs on this thread (see Procedures.serverCall). */
  static ThreadLocal current = new ThreadLocal();

  String database;
  String user;
  Connection h2;
  OracleConnection proxy;
  boolean verifier = true;
  Procedures.Output output = new Procedures.Output();
  SchemaClassLoader loader;

  Session(String database, String user) throws SQLException
  {
    this.database = database.length() == 0 ? "default" : database;
    this.user = user.startsWith("\"") ? user.substring(1, user.length() - 1) : user.toUpperCase();
    String dir = System.getProperty("aurora.db.dir",
        new File(System.getProperty("java.io.tmpdir"), "aurora-db").getPath());
    String file = new File(dir, this.database.replaceAll("[^A-Za-z0-9_-]", "_")).getAbsolutePath();
    h2 = DriverManager.getConnection("jdbc:h2:" + file + ";MODE=Oracle;NON_KEYWORDS=VALUE,KEY", "sa", "");
    Statement s = h2.createStatement();
    try {
      for (int i = 0; i < dictionary.length; i++)
        s.execute(dictionary[i]);
      s.execute("CREATE SCHEMA IF NOT EXISTS " + quote(this.user));
      s.execute("SET SCHEMA " + quote(this.user));
      s.execute("SET SCHEMA_SEARCH_PATH " + quote(this.user) + ", SYS");
    } finally {
      s.close();
    }
    proxy = (OracleConnection) Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
        new Class[] { OracleConnection.class }, this);
  }

  static Session current()
  {
    return (Session) current.get();
  }

  /**
   * A new session of the same user on the same database, writing to this one's DBMS_OUTPUT and
   * running its server calls with this one's classes.
   */
  Connection open() throws SQLException
  {
    Session s = new Session(database, user);
    s.output = output;
    s.loader = loader();
    return s.proxy;
  }

  /** The class loader of this session's server calls, made on first use. */
  SchemaClassLoader loader() throws SQLException
  {
    if (loader == null)
      loader = new SchemaClassLoader(this);
    return loader;
  }

  Connection proxy()
  {
    return proxy;
  }

  public Object invoke(Object p, Method method, Object[] args) throws Throwable
  {
    String m = method.getName();
    if (method.getDeclaringClass() == Object.class)
      return objectMethod(p, method, args, "session of " + user + " on " + database);
    if (m.equals("createStatement"))
      return new Cursor(this, null).proxy();
    if (m.equals("prepareStatement") || m.equals("prepareCall"))
      return new Cursor(this, (String) args[0]).proxy();
    if (m.equals("getVersionNumber")) {
      DatabaseMetaData md = h2.getMetaData();
      return Integer.valueOf(md.getDatabaseMajorVersion() * 1000
                             + md.getDatabaseMinorVersion() * 100);
    }
    if (m.equals("setDefaultExecuteBatch"))
      return null;              // updates are sent at once, so there is never a batch to hold
    return delegate(h2, method, args);
  }

  static String quote(String name)
  {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /** An SQLException as the server reports it: "ORA-nnnnn: text" with the code nnnnn. */
  static SQLException error(int code, String text)
  {
    return new SQLException("ORA-" + new DecimalFormat("00000").format(code) + ": " + text,
                            null, code);
  }

  /** H2's errors for a missing table or schema become ORA-00942; others pass as they are. */
  static SQLException oracleError(SQLException e)
  {
    int code = e.getErrorCode();
    if (code == 42102 || code == 42104 || code == 90079) {
      SQLException o = error(942, "table or view does not exist (" + e.getMessage() + ")");
      o.initCause(e);
      return o;
    }
    return e;
  }

  static Object delegate(Object target, Method method, Object[] args) throws Throwable
  {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable t = e.getCause();
      throw (t instanceof SQLException) ? oracleError((SQLException) t) : t;
    }
  }

  static Object objectMethod(Object p, Method method, Object[] args, String text)
  {
    if (method.getName().equals("equals"))
      return Boolean.valueOf(p == args[0]);
    if (method.getName().equals("hashCode"))
      return Integer.valueOf(System.identityHashCode(p));
    return text;
  }
}
