/*
 * Reuses LoadJavaTest's static helpers by pointing its folder at this class's temp folder and
 * rebuilding the fixture files there. Each test then loads files with loadjava into a database of
 * its own name and checks what dropjava takes away. The checks cover objects, md5 rows and
 * synonyms, the server entry point that takes one string, and the warning and usage output.
 */
package oracle.aurora.server.tools.loadjava;

import static oracle.aurora.server.tools.loadjava.LoadJavaTest.dropjava;
import static oracle.aurora.server.tools.loadjava.LoadJavaTest.loadjava;
import static oracle.aurora.server.tools.loadjava.LoadJavaTest.objects;
import static oracle.aurora.server.tools.loadjava.LoadJavaTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** dropjava runs as a user runs it, through DropJavaMain.main, after loadjava. */
class DropJavaMainTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void files() throws Exception {
        // This must come before files(), because files() and run() resolve every path against
        // LoadJavaTest.dir.
        LoadJavaTest.dir = dir;
        LoadJavaTest.files();
    }

    @Test
    void dropsTheObjectsTheirMd5RowsAndSynonyms() throws Exception {
        loadjava("drop", "-synonym", "A.class", "C.jar", "res.txt");
        String log = dropjava("drop", "-synonym", "-verbose", "A.class", "C.jar");
        // In verbose output, the synonym's drop line comes straight after the drop line of its
        // class.
        assertTrue(log.contains("dropping: class p/A\ndropping: synonym for class p/A"), log);
        assertTrue(log.contains("dropping: resource q/data.txt"), log);
        // res.txt was not named to dropjava, so it survives along with its md5 row, while A.class
        // and both entries of C.jar are gone.
        assertEquals(List.of("res.txt|JAVA RESOURCE"), objects("drop"));
        assertEquals(List.of("res.txt"), rows("drop", "select name from java$class$md5$table"));
        assertEquals(List.of(), rows("drop", "select name from sys.java$synonyms"));
    }

    /** dropjava in the server, as a call spec on serverMain runs it: one string of arguments. */
    @Test
    void serverMainSplitsItsStringAndDrops() throws Exception {
        loadjava("dropserver", "A.class", "res.txt");
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@dropserver")) {
            conn.createStatement().execute("create procedure dropjava(args varchar2) as language java"
                + " name 'oracle.aurora.server.tools.loadjava.DropJavaMain.serverMain(java.lang.String)'");
            // The string gives only -localpathprefix, ending in a slash, so A.class is read from
            // the test folder.
            conn.createStatement().execute("call dropjava('-localpathprefix " + dir + "/  A.class')");
        }
        assertEquals(List.of("res.txt|JAVA RESOURCE"), objects("dropserver"));
    }

    @Test
    void aNameThatIsNotThereIsOnlyWarnedOf() throws Exception {
        loadjava("dropnone", "A.class");
        String log = dropjava("dropnone", "Nope");
        // Exact equality means the warning is the only output for an unknown name, and the loaded
        // class is left in place.
        assertEquals("Warning: not found:  Nope\n", log);
        assertEquals(List.of("p/A|JAVA CLASS"), objects("dropnone"));

        // With no names, only the seven fixed connection options reach main, and it prints its
        // usage.
        String usage = dropjava("dropnone");
        assertTrue(usage.startsWith("dropjava: Usage: dropjava"), usage);
    }
}
