/*
 * Drives loadjava and dropjava in-process through their main methods, capturing System.out and
 * System.err into one buffer, and reads the results back with plain JDBC queries. The @BeforeAll
 * step compiles small sources with the system compiler and builds a jar, so every test works from
 * the same files in the temp folder. Each test puts its own database name in the thin URL. The
 * assertions that compare whole lists of objects depend on that. DropJavaMainTest calls these
 * static helpers after setting dir to its own folder.
 */
package oracle.aurora.server.tools.loadjava;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** loadjava runs as a user runs it, through LoadJava.main, against the stand-in database. */
class LoadJavaTest {

    @TempDir
    static Path dir;

    /** A.class, B.java, C.jar (q/C.class, q/data.txt), res.txt and D.class, whose d/Missing is not loaded. */
    @BeforeAll
    static void files() throws Exception {
        // This is set before any connection is opened, pointing aurora.db.dir at a db folder
        // inside the temp folder.
        System.setProperty("aurora.db.dir", dir.resolve("db").toString());
        // twice, hello and ping are public static methods with int, String or no parameters. inst
        // is an instance method and nope takes an Object, and the publish test expects both to be
        // left out.
        write("p/A.java", "package p; public class A {"
              + " public static int twice(int x) { return 2 * x; }"
              + " public static String hello(String who) { return who; }"
              + " public static void ping() { }"
              + " public int inst() { return 1; }"
              + " public static Object nope(Object o) { return o; } }");
        write("q/C.java", "package q; public class C { }");
        // Missing compiles to its own d/Missing.class, but only D.class is copied and loaded, so
        // resolving d/D cannot find d/Missing.
        write("d/D.java", "package d; public class D { Object m() { return new Missing(); } }"
              + " class Missing { }");
        // With -d, the classes land in p/, q/ and d/ by package. A.class and D.class are then
        // copied to the folder root so tests can name them without a path.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
            dir.resolve("p/A.java").toString(), dir.resolve("q/C.java").toString(),
            dir.resolve("d/D.java").toString());
        Files.copy(dir.resolve("p/A.class"), dir.resolve("A.class"));
        Files.copy(dir.resolve("d/D.class"), dir.resolve("D.class"));
        // B.java is not compiled here; it is loaded as source, and p/B$Inner only appears once
        // -resolve compiles it.
        write("B.java", "package p;\npublic class B { static class Inner { } }\n");
        write("res.txt", "some text\n");
        // One class entry and one other entry, so loading C.jar yields one class and one resource.
        ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(dir.resolve("C.jar").toFile()));
        jar.putNextEntry(new ZipEntry("q/C.class"));
        jar.write(Files.readAllBytes(dir.resolve("q/C.class")));
        jar.putNextEntry(new ZipEntry("q/data.txt"));
        jar.write("q data".getBytes());
        jar.close();
    }

    /**
     * Creates parent folders first, so names such as "p/A.java" or "l/L.java" can be written.
     */
    static void write(String name, String text) throws Exception {
        Files.createDirectories(dir.resolve(name).getParent());
        Files.write(dir.resolve(name), text.getBytes());
    }

    /**
     * loadjava -thin -user scott/tiger@db, the files named relative to the test folder, which
     * -localpathprefix adds and -dirprefix takes from the names of the objects.
     */
    static String loadjava(String db, String... args) {
        return run(false, db, args);
    }

    static String dropjava(String db, String... args) {
        return run(true, db, args);
    }

    /**
     * Puts seven fixed options ahead of the caller's arguments; for example, loadjava("load",
     * "-verbose", "A.class") makes a nine-slot argv with -verbose at index 7. Both streams go to
     * one buffer, so messages keep the order in which they were printed. The original streams are
     * restored in finally, even if main throws.
     */
    static String run(boolean drop, String db, String... args) {
        String[] argv = new String[args.length + 7];
        argv[0] = "-thin";
        argv[1] = "-user";
        argv[2] = "scott/tiger@" + db;
        argv[3] = "-localpathprefix";
        argv[4] = dir + "/";
        argv[5] = "-dirprefix";
        argv[6] = dir + "/";
        System.arraycopy(args, 0, argv, 7, args.length);
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        System.setErr(new PrintStream(buf, true));
        try {
            if (drop) {
                DropJavaMain.main(argv);
            } else {
                LoadJava.main(argv);
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    /** The rows of a query as "a|b" strings, read back through the stand-in. */
    static List<String> rows(String db, String sql) throws Exception {
        // Each row's columns are joined with "|". A SQL null becomes the text "null" through
        // string concatenation.
        Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@" + db);
        List<String> rows = new ArrayList<String>();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        while (rs.next()) {
            String row = rs.getString(1);
            // JDBC columns count from 1, and column 1 already starts the string, so this loop
            // begins at 2.
            for (int x = 2; x <= rs.getMetaData().getColumnCount(); x++) {
                row += "|" + rs.getString(x);
            }
            rows.add(row);
        }
        conn.close();
        return rows;
    }

    static List<String> objects(String db) throws Exception {
        // Ordering by name and then type lets tests compare against lists in a fixed order.
        return rows(db, "select object_name, object_type from user_objects order by 1, 2");
    }

    @Test
    void loadsAClassASourceEachJarEntryAndAResource() throws Exception {
        String log = loadjava("load", "-verbose", "A.class", "B.java", "C.jar", "res.txt");
        // B.java stays a source because nothing resolves it. The jar gives one class and one
        // resource, making five objects in all.
        assertEquals(List.of("p/A|JAVA CLASS", "p/B|JAVA SOURCE", "q/C|JAVA CLASS",
                             "q/data.txt|JAVA RESOURCE", "res.txt|JAVA RESOURCE"), objects("load"));
        assertTrue(log.contains("creating : class p/A"), log);
        assertTrue(log.contains("loading  : source p/B"), log);
        assertTrue(log.contains("creating : class q/C"), log);
        assertTrue(log.contains("creating : resource q/data.txt"), log);
        assertTrue(log.contains("creating : resource res.txt"), log);
        assertFalse(log.contains("failed"), log);
        // One md5 row per loaded object: A, B, q/C, q/data.txt and res.txt make five.
        assertEquals(5, rows("load", "select name from java$class$md5$table").size());
    }

    @Test
    void resolveReadsTheStatusBackAndReportsWhatDoesNotResolve() throws Exception {
        String log = loadjava("resolve", "-resolve", "A.class", "B.java", "D.class");
        // Resolving compiles p/B into p/B and p/B$Inner. d/D stays INVALID because d/Missing was
        // never loaded.
        assertEquals(List.of("d/D|INVALID", "p/A|VALID", "p/B|VALID", "p/B$Inner|VALID"),
                     rows("resolve", "select object_name, status from user_objects "
                          + "where object_type = 'JAVA CLASS' order by 1"));
        assertTrue(log.contains("errors   : class d/D\n"
                                + "    ORA-29521: referenced name d/Missing could not be found"), log);
        assertTrue(log.contains("The following operations failed\n    class d/D: resolution"), log);
        assertTrue(log.contains("Completed with errors: Failures occurred during processing"), log);
    }

    @Test
    void anUnchangedFileIsSkippedUntilForced() throws Exception {
        loadjava("md5", "A.class");
        // The md5 row from the first load makes the same bytes report as identical, with nothing
        // created, until -force reloads them.
        String again = loadjava("md5", "-verbose", "A.class");
        assertTrue(again.contains("identical: p/A"), again);
        assertFalse(again.contains("creating"), again);
        String forced = loadjava("md5", "-verbose", "-force", "A.class");
        assertTrue(forced.contains("creating : class p/A"), forced);
    }

    /** IsClassDifferent: FALSE for the class file loaded, TRUE for other bytes or a class never loaded. */
    @Test
    void isClassDifferentComparesAClassFileWithItsMD5Row() throws Exception {
        loadjava("differs", "A.class");
        byte[] a = Files.readAllBytes(dir.resolve("A.class"));
        // A2.class is A.class with one zero byte appended, so its digest cannot match A's row.
        Files.write(dir.resolve("A2.class"), java.util.Arrays.copyOf(a, a.length + 1));
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        // Errors are discarded; only the TRUE or FALSE lines on standard output are compared.
        System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            for (String file : new String[] {"A.class", "A2.class", "D.class"}) {
                // The @ argument names the same database that loadjava loaded into, and -P gives
                // the user and password.
                IsClassDifferent.main(new String[] {"@differs", "-Pscott/tiger",
                                                    dir.resolve(file).toString()});
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // One line per file: A.class matches its row, A2.class has other bytes, and D.class was
        // never loaded into "differs".
        assertEquals("FALSE\nTRUE\nTRUE\n", buf.toString());
    }

    /** IsClassDifferent reads a class file whose constants hold a lambda's. */
    @Test
    void isClassDifferentReadsAClassWithALambda() throws Exception {
        // javac compiles a lambda through invokedynamic, so the class's constant pool holds
        // MethodHandle and InvokeDynamic entries. IsClassDifferent has to read past these to reach
        // its answer.
        write("l/L.java", "package l; public class L { Runnable r() { return () -> { }; } }");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
            dir.resolve("l/L.java").toString());
        // Named by relative path; -dirprefix removes the folder, so the object is l/L.
        loadjava("lambda", "l/L.class");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            IsClassDifferent.main(new String[] {"@lambda", "-Pscott/tiger",
                                                dir.resolve("l/L.class").toString()});
        } finally {
            System.setOut(out);
        }
        assertEquals("FALSE\n", buf.toString());
    }

    @Test
    void synonymAndGrant() throws Exception {
        String log = loadjava("grant", "-synonym", "-grant", "PUBLIC", "A.class");
        // Without -verbose, a load that succeeds prints nothing.
        assertEquals("", log);
        assertEquals(List.of("PUBLIC|p/A|EXECUTE"),
                     rows("grant", "select grantee, table_name, privilege from all_tab_privs"));
        assertEquals(List.of("p/A|SCOTT|p/A"),
                     rows("grant", "select name, table_owner, table_name from sys.java$synonyms"));
    }

    /** -schema loads into another schema, and the synonym names the class loaded there. */
    @Test
    void synonymOfAClassLoadedIntoAnotherSchema() throws Exception {
        DriverManager.getConnection("jdbc:oracle:thin:other/x@schemasyn").close();
        loadjava("schemasyn", "-schema", "OTHER", "-synonym", "A.class");
        assertEquals(List.of("p/A|OTHER|p/A"),
                     rows("schemasyn", "select name, table_owner, table_name from sys.java$synonyms"));
    }

    @Test
    void optionFileAndOptionTableGiveOptionsByClassName() throws Exception {
        write("opts.txt", "# options by class\np/* -grant PUBLIC\np/A -synonym\n");
        loadjava("optfile", "-optionfile", dir.resolve("opts.txt").toString(), "A.class", "C.jar");
        assertEquals(List.of("PUBLIC|p/A"),
                     rows("optfile", "select grantee, table_name from all_tab_privs"));
        assertEquals(List.of("p/A"), rows("optfile", "select name from sys.java$synonyms"));

        Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@opttab");
        // The null value stands for an option without an argument, as with -resolve below.
        conn.createStatement().execute("create table LJOPTS (PATTERN varchar2(99), OPT varchar2(99), V varchar2(99))");
        conn.createStatement().execute("insert into LJOPTS values ('p/*', '-grant', 'PUBLIC')");
        conn.createStatement().execute("insert into LJOPTS values ('p/A', '-resolve', null)");
        // Committed before loadjava reads the table through its own connection.
        conn.commit();
        conn.close();
        loadjava("opttab", "-optiontable", "LJOPTS", "A.class", "C.jar");
        assertEquals(List.of("PUBLIC|p/A"),
                     rows("opttab", "select grantee, table_name from all_tab_privs"));
        // Only p/A matched -resolve, so q/C from the jar stays INVALID.
        assertEquals(List.of("p/A|VALID", "q/C|INVALID"),
                     rows("opttab", "select object_name, status from user_objects "
                          + "where object_type = 'JAVA CLASS' order by 1"));
    }

    @Test
    void publishMakesAPackageOfTheCallSpecsOfThePublicStaticMethods() throws Exception {
        // The package is stored under the upper-case name JPUB with type PACKAGE, and utf8tostring
        // turns its bytes back into text.
        loadjava("publish", "-publish", "jpub", "A.class");
        List<String> spec = rows("publish", "select utf8tostring(bytes) from sys.java$objects "
                                 + "where name = 'JPUB' and type = 'PACKAGE'");
        assertEquals(1, spec.size());
        // int maps to NUMBER and String to VARCHAR2. A void method becomes a procedure with no
        // parentheses.
        assertTrue(spec.get(0).contains("function twice (p1 NUMBER) return NUMBER as language java"
                                        + " name 'p.A.twice(int) return int';"), spec.get(0));
        assertTrue(spec.get(0).contains("function hello (p1 VARCHAR2) return VARCHAR2"), spec.get(0));
        assertTrue(spec.get(0).contains("procedure ping as language java name 'p.A.ping()';"), spec.get(0));
        assertFalse(spec.get(0).contains("inst") || spec.get(0).contains("nope"), spec.get(0));

        // dropjava with the same -publish removes the package as well as the class, leaving no
        // objects.
        dropjava("publish", "-publish", "jpub", "A.class");
        assertEquals(List.of(), objects("publish"));
    }

    @Test
    void mistakesTheCodeChecksFor() throws Exception {
        String none = loadjava("mistakes");
        assertTrue(none.startsWith("loadjava: Usage: loadjava"), none);

        String unknown = loadjava("mistakes", "-bogus", "A.class");
        assertTrue(unknown.startsWith("unrecognized or badly formed option -bogus\n"
                                      + "loadjava: Usage: loadjava"), unknown);

        // The missing file is reported with the -localpathprefix folder joined to its name, and no
        // object is created.
        String missing = loadjava("mistakes", "nofile.class");
        assertTrue(missing.contains("Error while opening file: " + dir + "/nofile.class"), missing);
        assertTrue(missing.contains("Completed with errors: Failures occurred during processing"),
                   missing);
        assertEquals(List.of(), objects("mistakes"));
    }
}
