package oracle.aurora.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * One statement of a StatementCache. open prepares the statement, or takes back the one kept
 * from an earlier open; close hands it back to the cache, which keeps it prepared until the
 * cache grows past its limit.
 */
public class CachedStatement {
  protected StatementCache cache;
  protected String sql;
  protected int type;

  /** status: 0 = discarded, 1 = closed (cached), 2 = open */
  int status;
  PreparedStatement statement;
  CachedStatement next;
  CachedStatement prev;

  CachedStatement(StatementCache cache, String sql, int type) {
    this.cache = cache;
    this.sql = sql;
    this.type = type;
  }

  public PreparedStatement open() throws SQLException {
    if (statement == null)
      statement = (type == StatementCache.CALL_TYPE)
        ? cache.conn.prepareCall(sql) : cache.conn.prepareStatement(sql);
    cache.open(this);
    return statement;
  }

  public void close() throws SQLException {
    cache.close(this);
  }
}
