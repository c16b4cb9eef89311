/*
 * Holds the shared LoadJavaState for a load run and forwards lookups of connection, log, version
 * and JDBC helper to it. It also forwards messages and errors, so every subclass reaches the same
 * shared services.
 */
package oracle.aurora.server.tools.loadjava;

import java.sql.Connection;

class Base
{
  LoadJavaState state;

  Base (LoadJavaState state)
  {
    this.state = state;
  }

  LoadJavaState getState ()
  {
    return this.state;
  }

  Connection getConnection ()
  {
    return getState().getConnection();
  }

  LoadJavaLog getLog ()
  {
    return getState().getLog();
  }

  void msg (String msg)
  {
    getState().msg(msg);
  }

  void err (Exception ex, String when)
  {
    getState().err(ex, when);
  }

  void err (String msg)
  {
    getState().err(msg);
  }

  LoadJavaVersion getVersion ()
  {
    return getState().getVersion();
  }

  JdbcOperations getJdbc ()
  {
    return getState().getJdbc();
  }
}
