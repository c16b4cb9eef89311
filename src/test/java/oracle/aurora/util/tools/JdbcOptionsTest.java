package oracle.aurora.util.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdbcOptionsTest {

    @TempDir
    Path dbDir;

    /** A tool's argument list gives the connection, and Jdbc tests tables over it. */
    @Test
    void connectsFromTheArgumentsOfATool() throws Exception {
        System.setProperty("aurora.db.dir", dbDir.toString());
        JdbcOptions opts = new JdbcOptions();
        String[] rest = opts.parseArgs(new String[] {"-thin", "-user", "scott/tiger@orcl", "A.class"});
        assertArrayEquals(new String[] {"A.class"}, rest);
        Connection conn = opts.getConnection();
        assertTrue(opts.optionsSupplied());
        assertEquals("{driver=thin, user=scott, database=orcl}", opts.toString());

        ResultSet users = conn.createStatement().executeQuery(
            "select count(*) from all_users where username = 'SCOTT'");
        users.next();
        assertEquals(1, users.getInt(1));

        Jdbc jdbc = new Jdbc(conn, opts, null);
        assertFalse(jdbc.tableExists("T"));
        conn.createStatement().execute("create table T (N number)");
        assertTrue(jdbc.tableExists("T"));
        conn.close();
    }
}
