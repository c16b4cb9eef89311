/*
 * Uses an in-memory H2 database to check a StatementCache with limit 1. Closing a CachedStatement
 * keeps its PreparedStatement for reuse; when open and cached statements together exceed the
 * limit, the least recently opened one is closed.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import org.junit.jupiter.api.Test;

class StatementCacheTest {

    @Test
    void reusesClosedStatementsAndDiscardsTheLeastRecentlyOpened() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:cache")) {
            StatementCache cache = new StatementCache(conn, 1);
            CachedStatement a = cache.cache("select 1");
            CachedStatement b = cache.cache("select 2");

            PreparedStatement pb = b.open();
            PreparedStatement pa = a.open();
            b.close();          // one open and one cached: over the limit, b goes
            assertTrue(pb.isClosed());
            assertFalse(pa.isClosed());

            a.close();          // kept prepared
            // Reopening a cached statement returns the very same PreparedStatement.
            assertSame(pa, a.open());
            a.close();
            PreparedStatement pb2 = b.open();   // a, cached and opened before b, goes
            // b was discarded earlier, so opening it prepares a new statement.
            assertNotSame(pb, pb2);
            assertTrue(pa.isClosed());
            b.close();
            assertSame(pb2, b.open());
        }
    }
}
