/*
 * Writes a compiler option through the dbms_java call on one connection and reads it through
 * JdbcOptionTable. It then changes the option through the table and checks that a second
 * connection sees the committed result. Setting aurora.db.dir to a per-test directory gives each
 * run an empty database.
 */
package oracle.aurora.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.Enumeration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdbcOptionTableTest {

    @TempDir
    Path dbDir;

    /** The option that loadjava -encoding sets through dbms_java is the one the compiler reads. */
    @Test
    void readsTheOptionsThatDbmsJavaSet() throws Exception {
        System.setProperty("aurora.db.dir", dbDir.toString());
        CompilerConnection client = new CompilerConnection("jdbc:oracle:thin:scott/tiger@options");
        Connection conn = client.getConnection();
        conn.createStatement().execute(
            "call dbms_java.set_compiler_option('p/C', 'encoding', 'ISO-8859-1')");
        // The value stored by the call is committed before a JdbcOptionTable reads it.
        client.commit();

        JdbcOptionTable table = new JdbcOptionTable(conn, "p/C");
        Enumeration values = table.getValues("p/C", "encoding");
        assertEquals("ISO-8859-1", values.nextElement());
        assertFalse(values.hasMoreElements());

        // Clearing p/C and adding under p/ leaves two separate entries: the reread shows p/C with
        // no value and p/ with UTF-8, so a value under p/ is not returned for p/C by getValues.
        table.resetValues("p/C", "encoding");
        table.addValue("p/", "encoding", "UTF-8");
        client.commit();
        conn.close();

        // a new session reads back what the last one stored
        Connection again = new CompilerConnection("jdbc:oracle:thin:scott/tiger@options").getConnection();
        JdbcOptionTable reread = new JdbcOptionTable(again, null);
        assertFalse(reread.getValues("p/C", "encoding").hasMoreElements());
        assertEquals("UTF-8", reread.getValues("p/", "encoding").nextElement());
        again.close();
    }
}
