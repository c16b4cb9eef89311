/*
 * Stand-in database driver (not the vendor's): the result set type the tools cast to. Cursor
 * answers for it.
 */
package oracle.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;

public interface OracleResultSet extends ResultSet
{
  /** The BLOB in this column of the current row; what is written to it goes back to the row. */
  BLOB getBLOB(int index) throws SQLException;
}
