/*
 * Stand-in database driver (not the vendor's): the server's procedures that the tools call, as
 * "{? = call p(...)}", "{call p(...)}", "call p(...)" or "begin [:1 :=] p(...); end;". Arguments
 * are binds (? counted from the left, or :n) or literals. Where the server runs the project's
 * own server-side classes, the stand-in runs them in-process on this thread, with the calling
 * session as their default connection and its classes (SchemaClassLoader) as the classes they
 * see: dbms_java.send_command and get_reply call
 * oracle.aurora.server.tools.shell.ShellStoredProc, and dbms_java.deploy_open, deploy_copy and
 * deploy_invoke call oracle.aurora.server.tools.loadjava.Deploy. Those classes are named, not
 * imported, so that stubs/ compiles without them; until they are built, a call reports ORA-29540
 * as the server does for a missing class. A call of a name that a Java call spec defines (see
 * JavaDDL) runs its Java method the same way. DBMS_OUTPUT keeps the lines put in a session for
 * its GET_LINE.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sql.BLOB;
import oracle.sql.Datum;

public class Procedures
{
  static final String shell = "oracle.aurora.server.tools.shell.ShellStoredProc";
  static final String deploy = "oracle.aurora.server.tools.loadjava.Deploy";

  static boolean isCall(Tokens t)
  {
    String f = t.peek();
    return f != null && (f.equals("{") || f.equalsIgnoreCase("begin") || f.equalsIgnoreCase("call"));
  }

  /** Runs the call; gives the values of all binds afterwards, the result and out values set. */
  static Vector call(Session s, Tokens t, Vector params) throws SQLException
  {
    t.take("{");
    t.take("begin");
    int counter = 0;
    int resultBind = 0;
    String first = t.peek();
    if (first != null && (first.equals("?") || first.startsWith(":"))) {
      t.next();
      resultBind = first.equals("?") ? ++counter : Integer.parseInt(first.substring(1));
      if (!t.take("="))
        t.expect(":=");
    }
    t.take("call");
    String name = t.word();
    while (t.take("."))
      name = name + "." + t.word();
    Vector args = new Vector();
    Vector binds = new Vector();
    if (t.take("(") && !t.take(")")) {
      do {
        String a = t.next();
        int b = a.equals("?") ? ++counter
          : a.startsWith(":") ? Integer.parseInt(a.substring(1)) : 0;
        Object v;
        if (b > 0)
          v = b <= params.size() ? params.elementAt(b - 1) : null;
        else if (a.charAt(0) == '\'')
          v = a.substring(1);
        else if (a.equalsIgnoreCase("TRUE") || a.equalsIgnoreCase("FALSE"))
          v = Boolean.valueOf(a);
        else if (a.equalsIgnoreCase("NULL"))
          v = null;
        else
          try {
            v = Long.valueOf(a);
          } catch (NumberFormatException e) {
            throw Session.error(900, "invalid SQL statement: " + t.text());
          }
        args.addElement(v);
        binds.addElement(Integer.valueOf(b));
      } while (t.take(","));
      t.expect(")");
    }
    Object[] a = new Object[args.size()];
    args.copyInto(a);
    Object result = run(s, name, a);
    Vector outs = (Vector) params.clone();
    if (resultBind > 0)
      Cursor.set(outs, resultBind, result);
    for (int i = 0; i < a.length; i++) {
      int b = ((Integer) binds.elementAt(i)).intValue();
      if (b > 0)
        Cursor.set(outs, b, a[i]);
    }
    return outs;
  }

  /** Runs procedure name on args; an out argument is given back in its place in args. */
  static Object run(Session s, String name, Object[] a) throws SQLException
  {
    if (name.equals("DBMS_JAVA.SHORTNAME"))
      return shortname((String) a[0]);
    if (name.equals("DBMS_JAVA.LONGNAME"))
      return longname((String) a[0]);
    if (name.equals("DBMS_JAVA.SET_COMPILER_OPTION")) {
      setCompilerOption(s, (String) a[0], (String) a[1], (String) a[2]);
      return null;
    }
    if (name.equals("DBMS_JAVA.SET_VERIFIER")) {
      s.verifier = ((Number) a[0]).intValue() != 0;
      return null;
    }
    if (name.equals("DBMS_JAVA.SEND_COMMAND"))
      return serverCall(s, shell, "receive_command", new Class[] { byte[].class },
                        new Object[] { a[0] instanceof Datum ? ((Datum) a[0]).shareBytes() : a[0] });
    if (name.equals("DBMS_JAVA.GET_REPLY"))
      return serverCall(s, shell, "get_reply", new Class[0], new Object[0]);
    if (name.equals("DBMS_JAVA.DEPLOY_OPEN")) {
      BLOB[] blob = new BLOB[1];
      serverCall(s, deploy, "open", new Class[] { String.class, BLOB[].class },
                 new Object[] { a[0], blob });
      a[1] = blob[0];
      return null;
    }
    if (name.equals("DBMS_JAVA.DEPLOY_COPY"))
      return serverCall(s, deploy, "copy", new Class[] { BLOB.class }, new Object[] { a[0] });
    if (name.equals("DBMS_JAVA.DEPLOY_INVOKE"))
      return serverCall(s, deploy, "invoke", new Class[] { String.class, String.class }, a);
    if (name.equals("DBMS_LOB.CREATETEMPORARY")) {
      a[0] = new BLOB(new byte[0], null);
      return null;
    }
    if (name.equals("DBMS_LOB.FREETEMPORARY")) {
      a[0] = null;              // the locator is spent; its bytes go with it
      return null;
    }
    if (name.equals("DBMS_OUTPUT.ENABLE")) {
      s.output.enabled = true;
      return null;
    }
    if (name.equals("DBMS_OUTPUT.PUT") || name.equals("DBMS_OUTPUT.PUT_LINE")) {
      if (s.output.enabled) {
        s.output.line.append(a[0] == null ? "" : a[0].toString());
        if (name.endsWith("_LINE")) {
          s.output.lines.addElement(s.output.line.toString());
          s.output.line.setLength(0);
        }
      }
      return null;
    }
    if (name.equals("DBMS_OUTPUT.GET_LINE")) {
      boolean any = !s.output.lines.isEmpty();
      a[0] = any ? s.output.lines.remove(0) : null;
      a[1] = Long.valueOf(any ? 0 : 1);
      return null;
    }
    String spec = callSpec(s, name);
    if (spec != null)
      return javaCall(s, spec, a);
    throw Session.error(6550, "PLS-00201: identifier '" + name + "' must be declared");
  }

  /** A session's DBMS_OUTPUT: the lines put while enabled, and the line being put. */
  static class Output
  {
    boolean enabled;
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
  }

  /** The Java name of the call spec of [owner.]name, or null. */
  static String callSpec(Session s, String name) throws SQLException
  {
    int dot = name.indexOf('.');
    PreparedStatement q = s.h2.prepareStatement(
        "SELECT SPEC FROM SYS.JAVA$CALLSPECS WHERE OWNER = ? AND NAME = ?");
    try {
      q.setString(1, dot < 0 ? s.user : name.substring(0, dot));
      q.setString(2, name.substring(dot + 1));
      ResultSet r = q.executeQuery();
      return r.next() ? r.getString(1) : null;
    } finally {
      q.close();
    }
  }

  /**
   * Runs the static method a call spec names, "class.method(types) [return type]", on the
   * arguments made into its parameter types.
   */
  static Object javaCall(Session s, String spec, Object[] a) throws SQLException
  {
    int open = spec.indexOf('(');
    String target = spec.substring(0, open).trim();
    int dot = target.lastIndexOf('.');
    StringTokenizer names = new StringTokenizer(spec.substring(open + 1, spec.indexOf(')')), ", ");
    Class[] types = new Class[names.countTokens()];
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      String type = names.nextToken();
      try {
        types[i] = type.equals("int") ? int.class : type.equals("long") ? long.class
          : type.equals("boolean") ? boolean.class : type.equals("byte[]") ? byte[].class
          : type.equals("double") ? double.class : type.equals("float") ? float.class
          : type.equals("short") ? short.class : type.equals("char") ? char.class
          : type.equals("byte") ? byte.class : Class.forName(type, false, s.loader());
      } catch (ClassNotFoundException e) {
        throw Session.error(29540, "class " + type.replace('.', '/') + " does not exist");
      }
      args[i] = Cursor.convert(i < a.length ? a[i] : null, types[i]);
    }
    return serverCall(s, target.substring(0, dot), target.substring(dot + 1), types, args);
  }

  /**
   * The stand-in keeps names of any length, so a name is its own short name. Also the SQL
   * function DBMS_JAVA.SHORTNAME.
   */
  public static String shortname(String name)
  {
    return name;
  }

  /** The full name of a short name: the same name (see shortname). */
  public static String longname(String name)
  {
    return name;
  }

  /** The SQL function EMPTY_BLOB(). */
  public static byte[] emptyBlob()
  {
    return new byte[0];
  }

  /**
   * Keeps the option in the user's JAVA$OPTIONS table (the table compiler/JdbcOptionTable reads),
   * one value per name and option; the compiler reads "encoding" from it.
   */
  static void setCompilerOption(Session s, String what, String option, String value)
    throws SQLException
  {
    Statement st = s.h2.createStatement();
    st.execute("CREATE TABLE IF NOT EXISTS JAVA$OPTIONS "
               + "(WHAT VARCHAR2(128), OPT VARCHAR2(20), VALUE VARCHAR2(128))");
    st.close();
    boolean noWhat = what == null || what.length() == 0;
    PreparedStatement del = s.h2.prepareStatement(noWhat
        ? "DELETE FROM JAVA$OPTIONS WHERE WHAT IS NULL AND OPT = ?"
        : "DELETE FROM JAVA$OPTIONS WHERE OPT = ? AND WHAT = ?");
    del.setString(1, option);
    if (!noWhat)
      del.setString(2, what);
    del.executeUpdate();
    del.close();
    PreparedStatement add = s.h2.prepareStatement("INSERT INTO JAVA$OPTIONS VALUES(?, ?, ?)");
    add.setString(1, what);
    add.setString(2, option);
    add.setString(3, value);
    add.executeUpdate();
    add.close();
  }

  /**
   * Calls a public static method of a class as the server would, with s as the default
   * connection of the code it runs and the session's class loader (see SchemaClassLoader) as the
   * loader of the class and the context loader of the thread.
   */
  static Object serverCall(Session s, String className, String method, Class[] types,
                           Object[] args) throws SQLException
  {
    Object before = Session.current.get();
    Thread thread = Thread.currentThread();
    ClassLoader context = thread.getContextClassLoader();
    Session.current.set(s);
    try {
      thread.setContextClassLoader(s.loader());
      Method m = Class.forName(className, true, s.loader()).getMethod(method, types);
      return m.invoke(null, args);
    } catch (ClassNotFoundException e) {
      throw Session.error(29540, "class " + className.replace('.', '/') + " does not exist");
    } catch (NoSuchMethodException e) {
      throw Session.error(29531, "no method " + method + " in class " + className);
    } catch (IllegalAccessException e) {
      throw Session.error(29531, "no method " + method + " in class " + className);
    } catch (InvocationTargetException e) {
      Throwable t = e.getCause();
      if (t instanceof SQLException)
        throw (SQLException) t;
      SQLException x = Session.error(29532, "Java call terminated by uncaught Java exception: " + t);
      x.initCause(t);
      throw x;
    } finally {
      thread.setContextClassLoader(context);
      Session.current.set(before);
    }
  }
}
