package oracle.aurora.server.tools.loadjava;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.driver.OracleDriver;

// LoadJavaVersion is used to determine both the version of Loadjava
// and the version of the target server.
class LoadJavaVersion extends Base
{
  /**
   * SERVER and CLIENT are the only values side() returns; sideToString maps anything else to
   * "<UNKNOWN>".
   */
  public static final int SERVER = 0;
  public static final int CLIENT = 1;

  // if a system property named "oracle.jserver.version" exists, then we
  // are running on the server side.  Otherwise, on the client side.
  public static final String SERVER_PROPERTY = "oracle.jserver.version";

  private int serverVersion = 0;
  LoadJavaLog log;
  Connection conn;

  LoadJavaVersion(LoadJavaState state)
  {
    super(state);
    conn = state.getConnection();
    log = state.getLog();
  }

  int side()
  {
    // Only the presence of the property matters, not its value; an empty string still counts as
    // the server side.
    return System.getProperty("oracle.jserver.version") != null
      ? SERVER
      : CLIENT;
  }

  String sideToString(int s)
  {
    String result;
    switch (s) {
      case SERVER:
        result = "SERVER"; break;
      case CLIENT:
        result = "CLIENT"; break;
      default:
        result = "<UNKNOWN>"; break;
    }
    return result;
  }

  boolean serverSide()  { return side() == SERVER; }
  boolean clientSide()  { return side() == CLIENT; }

  // version of the dbms_java_loadjava package in the server;
  // 0 if it could not be read
  int packageVersionNumber()
  {
    // Stays 0 when the call fails, so callers cannot tell a failed read from a package reporting
    // version 0.
    int version = 0;

    try {
      CallableStatement stmt = conn.prepareCall(
        "{? = call dbms_java_loadjava.version()}");
      try {
        stmt.registerOutParameter(1, Types.INTEGER);
        stmt.execute();
        version = stmt.getInt(1);
      }
      finally {
        stmt.close();
      }
    }
    catch (SQLException ignore)
    {
      log.err(ignore, "getting loadjava version");
    }
    return version;
  }
  
  // asked of the connection once, then cached
  int serverVersionNumber() throws SQLException
  {
    // A value of 0 means "not yet read", so a server that reports 0 is asked again on every call.
    if (serverVersion == 0)
      serverVersion = ((OracleConnection) conn).getVersionNumber();
    return serverVersion;
  }

  boolean atLeast(int v)
  {
    try {
      // True when the server version is v or later. A failed lookup counts as false.
      return serverVersionNumber() >= v;
    }
    catch (SQLException sql)
    {
      log.err(sql, "getting version");
      return false;
    }
  }

  /**
   * Packs dotted components into decimal places: "8.1.7" gives 8*1000 + 1*100 + 7*10 = 8170. Only
   * the first four components count, and characters that are neither digits nor dots are skipped.
   */
  int stringToVersion(String version)
  {
    int vInt = 0;
    int accum = 0;
    int multiplier = 1000;

    for (int xChar = 0;
         xChar < version.length() && multiplier > 0;
         xChar++)
    {
      char c = version.charAt(xChar);

      if (Character.isDigit(version.charAt(xChar)))
        accum = 10 * accum + Character.digit(c, 10);
      else if(version.charAt(xChar) == '.')
      {
        vInt += accum * multiplier;
        multiplier /= 10;
        accum = 0;
      }
    }
    // Adds the last component, which has no trailing dot; after a fourth dot the multiplier is 0
    // and this adds nothing.
    vInt += accum * multiplier;
    return vInt;
  }

  public static void main(String argv[]) throws SQLException
  {
    new OracleDriver();

    // Expects a connection URL in argv[0] and a version string in argv[1].
    Connection conn = DriverManager.getConnection(argv[0]);
    LoadJavaOptions opts = new LoadJavaOptions();
    opts.set("-connection", conn);
    LoadJavaState s = new LoadJavaState(opts);
    LoadJavaVersion v = new LoadJavaVersion(s);

    System.out.println("side: "+v.sideToString(v.side()));
    System.out.println("serverVersion: "+v.serverVersionNumber());
    System.out.println("stringToVersion("+argv[1]+"): "+v.stringToVersion(argv[1]));
    System.out.println("loadjavaVersion: "+v.packageVersionNumber());
  }
}
