/*
 * Stand-in database driver (not the vendor's): the callable statement type the tools cast to.
 * Cursor answers for it.
 */
package oracle.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.BLOB;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement
{
  BLOB getBLOB(int index) throws SQLException;
}
