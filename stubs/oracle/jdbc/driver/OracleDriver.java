/*
 * Stand-in database driver (not the vendor's): no database server can be had here, so this driver
 * plays one for the client tools (loadjava, dropjava, genmissing, the session shell, util/tools
 * Jdbc) and for the server-side classes that ask for the default connection. It accepts
 * jdbc:oracle:thin:, jdbc:oracle:oci8: (or oci:) and jdbc:oracle:kprb: URLs and hands storage and
 * plain SQL on to H2, one database file per database name (the part after '@', "default" when
 * empty), in the folder named by the system property aurora.db.dir (default: aurora-db under the
 * temp folder), so that one run's loadjava and the next run's dropjava see the same schema. The
 * user given is the schema; nobody is signed in or out beyond that. What the server itself would
 * answer (Java DDL, dbms_java calls, the dictionary views, grants, public synonyms, ORA error
 * codes) is done by Session, Cursor, JavaDDL and Procedures on H2 tables.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith("jdbc:oracle:");
  }

  /**
   * URL forms: jdbc:oracle:(thin|oci8|oci|kprb):[user[/password]]@[database]. The user may also
   * come in the "user" property. kprb means the session of the server call now running on this
   * thread, if any.
   */
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String rest = url.substring("jdbc:oracle:".length());
    int colon = rest.indexOf(':');
    String kind = colon < 0 ? rest : rest.substring(0, colon);
    rest = colon < 0 ? "" : rest.substring(colon + 1);
    if (!kind.equals("thin") && !kind.equals("oci8") && !kind.equals("oci") && !kind.equals("kprb"))
      throw Session.error(17067, "Invalid Oracle URL specified: " + url);
    int at = rest.indexOf('@');
    String user = info == null ? null : info.getProperty("user");
    String who = at < 0 ? rest : rest.substring(0, at);
    if (who.length() > 0) {
      int slash = who.indexOf('/');
      user = slash < 0 ? who : who.substring(0, slash);
    }
    String database = at < 0 ? "" : rest.substring(at + 1);
    Session current = Session.current();
    if (kind.equals("kprb")) {
      if (current == null)
        throw Session.error(1012, "not logged on: no server session on this thread for " + url);
      return current.open();
    }
    if (user == null || user.length() == 0)
      throw Session.error(1017, "invalid username/password; logon denied");
    return new Session(database, user).proxy();
  }

  /** The connection of the server session that runs this code. */
  public Connection defaultConnection() throws SQLException
  {
    return connect("jdbc:oracle:kprb:@", new Properties());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
