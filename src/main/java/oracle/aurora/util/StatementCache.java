package oracle.aurora.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
* Cache to hold statements, so they can be reused.
* At present, this is implemented to hold a summary of
* CallableStatements and PreparedStatements.
*
*/
public class StatementCache {
  protected CachedStatement firstS;
  protected CachedStatement lastS;

  protected int maxStatements;
  protected int nOpen;
  protected int nCached;
  protected int nClosed;
  protected Connection conn;

  protected static Assertion assert_ = new Assertion();

  public static final int PREPARED_TYPE = 0;
  public static final int CALL_TYPE = 1;

  public StatementCache (Connection conn, int maxStatements) {
    this.conn = conn;
    this.maxStatements = maxStatements;
  }

  /**
   * Registers a statement as a prepared statement; see cache(String, int) for the list rules.
   */
  public CachedStatement cache (String sql) {
    return cache(sql, PREPARED_TYPE);
  }

  /**
   * New entries go to the head of the list in the discarded state, so they count toward nClosed
   * until first opened.
   */
  public CachedStatement cache (String sql, int type) {
    CachedStatement result = new CachedStatement(this, sql, type);
    result.next = firstS;
    if (firstS != null)
      firstS.prev = result;
    firstS = result;
    if (lastS == null)
      lastS = result;
    ++nClosed;
    return result;
  }

  /**
   * Opening moves the entry to the head, so the tail holds the least recently opened statements
   * that checkLimit discards first.
   */
  protected void open (CachedStatement cs) throws SQLException {
    if (cs.prev != null) {
      // move cs to head of list
      cs.prev.next = cs.next;
      if (cs.next == null)
        lastS = cs.prev;
      else
        cs.next.prev = cs.prev;
      cs.next = firstS;
      cs.prev = null;
      firstS.prev = cs;
      firstS = cs;
    }

    // status: 0 = discarded, 1 = closed (cached), 2 = open
    if (cs.status == 0) 
      --nClosed;
    else
      --nCached;
    ++nOpen;
    cs.status = 2;
    checkLimit();
  }

  /**
   * Discards cached statements from the tail while open plus cached exceeds maxStatements,
   * passing over the open and discarded ones.
   */
  protected void checkLimit () throws SQLException {
    CachedStatement s = lastS;
    while ((nOpen + nCached > maxStatements) && (nCached > 0) && (s != null)) {
      if (s.status == 1) {
        s.statement.close();
        s.statement = null;
        s.status = 0;
        --nCached;
        ++nClosed;
      }
      s = s.prev;
    }
  }

  /**
   * Closing keeps the statement cached (status 1) rather than releasing it, then trims the cache
   * to the limit.
   */
  protected void close (CachedStatement cs) throws SQLException {
    cs.status = 1;
    --nOpen;
    ++nCached;
    checkLimit();
  }

  /**
  * Remove cached statement from list.
  */
  protected void release (CachedStatement cs) {
    if (cs.prev == null)
      firstS = cs.next;
    else
      cs.prev.next = cs.next;
    if (cs.next == null)
      lastS = cs.prev;
    else
      cs.next.prev = cs.prev;
  }
}
