/*
 * Stand-in database driver (not the vendor's): the connection type the tools cast to. Session
 * answers for it.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection
{
  /** The server's version packed as major * 1000 + minor * 100. */
  int getVersionNumber() throws SQLException;

  /** Rows of updates to hold before sending them; the stand-in sends each update at once. */
  void setDefaultExecuteBatch(int batch) throws SQLException;
}
