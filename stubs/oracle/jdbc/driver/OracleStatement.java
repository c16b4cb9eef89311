/*
 * Stand-in database driver (not the vendor's): the statement type the code casts to. Cursor
 * answers for it.
 */
package oracle.jdbc.driver;

import java.sql.Statement;

public interface OracleStatement extends Statement
{
}
