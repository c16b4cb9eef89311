/*
 * Stand-in database driver (not the vendor's): the prepared statement type the tools cast to.
 * Cursor answers for it.
 */
package oracle.jdbc.driver;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.BLOB;

public interface OraclePreparedStatement extends PreparedStatement, OracleStatement
{
  void setBLOB(int index, BLOB blob) throws SQLException;

  /** Sends the updates held back; the stand-in holds none, so there are no rows left to count. */
  int sendBatch() throws SQLException;
}
