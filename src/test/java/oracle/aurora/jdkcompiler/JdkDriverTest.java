package oracle.aurora.jdkcompiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import oracle.aurora.compiler.ErrorPosition;
import oracle.aurora.compiler.ErrorReporter;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.notinserver.ExternalSourceFile;
import oracle.aurora.notinserver.FileInterface;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdkDriverTest {

    @TempDir
    Path dir;

    /**
     * A source that uses a class found as a source on the class path compiles both; one that uses
     * that class as a class file finds its superclass through the class file too.
     */
    @Test
    void compilesSourcesUsingClassesFoundThroughTheInterface() throws Exception {
        Path lib = write("lib/p/C.java", "package p; public class C { public String hi() { return \"hi\"; } }");
        Path b = write("lib/p/B.java", "package p;\npublic class B extends C { }\n");
        Path classes = Files.createDirectories(dir.resolve("classes"));
        Vector reports = new Vector();
        JdkDriver driver = new JdkDriver(face(dir.resolve("lib"), reports), "test");
        assertTrue(driver.compile(new String[] {"-d", classes.toString(), "-g"},
                                  new ExternalEntity[] {new ExternalSourceFile(b.toString())}), reports.toString());
        assertTrue(Files.exists(classes.resolve("p/B.class")));
        assertTrue(Files.exists(classes.resolve("p/C.class")));

        Path a = write("A.java", "public class A { String s = new p.B().hi(); }");
        driver = new JdkDriver(face(classes, reports), "test");
        assertTrue(driver.compile(new String[] {a.toString()}, new ExternalEntity[0]), reports.toString());
        assertTrue(Files.exists(dir.resolve("A.class")));
        assertEquals(0, reports.size());
    }

    /**
     * A broken source is reported with its place, and no class is written; so are an unknown
     * option and, through the SQLJ interface (which takes the -sqlj.* options), a SQLJ source.
     */
    @Test
    void reportsTheErrorsOfABrokenSource() throws Exception {
        Path d = write("D.java", "public class D {\n  int x = missing;\n}\n");
        Vector reports = new Vector();
        JdkDriver driver = new JdkDriver(face(dir, reports), "test");
        assertFalse(driver.compile(new String[] {"-checkfilename=false"},
                                   new ExternalEntity[] {new ExternalSourceFile(d.toString())}));
        assertEquals(1, reports.size());
        assertTrue(((String) reports.get(0)).startsWith("2 " + d + ":1:11 cannot find symbol"), reports.toString());
        assertFalse(Files.exists(dir.resolve("D.class")));
        assertFalse(driver.compile(new String[] {"-bogus"}, new ExternalEntity[0]));
        assertEquals("2 null:-1:-1 test: invalid option -bogus", reports.get(1));
        Path sqlj = write("S.sqlj", "public class S { void m() { #sql { commit }; } }");
        driver = new JdkDriver(new SqljInterface(face(dir, reports)), "test");
        assertFalse(driver.compile(new String[] {"-sqlj.warn=all", sqlj.toString()}, new ExternalEntity[0]));
        assertEquals("2 " + sqlj + ":-1:-1 no SQLJ translator to translate this SQLJ source", reports.get(2));
        assertEquals(3, reports.size());
    }

    /** An empty argument, as an empty shell variable gives, is refused as an unknown one is. */
    @Test
    void refusesAnEmptyArgument() {
        JdkDriver driver = new JdkDriver(face(dir, new Vector()), "test");
        assertFalse(driver.compile(new String[] {""}, new ExternalEntity[0]));
    }

    Path write(String name, String text) throws Exception {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    /** notinserver's interface over the class path, its reports kept as "level path:line:column text". */
    static FileInterface face(Path classPath, final Vector reports) {
        return new FileInterface(classPath.toString()) {
            public ErrorReporter getReporter() {
                return new ErrorReporter() {
                    public void report(ErrorPosition at, int level, String text) {
                        ExternalEntity source = at.getSource();
                        reports.add(level + " " + (source == null ? null : source.getPath()) + ":"
                                    + at.getLine() + ":" + at.getColumn() + " " + text);
                    }
                    public void close() {
                    }
                };
            }
        };
    }
}
