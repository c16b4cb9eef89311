package oracle.aurora.ncomp.javadoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import oracle.aurora.ncomp.javac.BatchEnvironment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverTest {

    @TempDir
    Path dir;

    /* A configuration with an option of its own, whose field has an initializer. */
    static class ModeConfiguration extends Configuration {
        String mode = "none";

        ModeConfiguration(String[] argv) {
            super("test", argv);
        }

        protected boolean parseCommandLineOption() {
            if (getArgv()[i].equals("-mode")) {
                mode = getArgv()[++i];
                return true;
            }
            return super.parseCommandLineOption();
        }
    }

    @Test
    void optionsOfASubclassAreKeptAfterParsing() {
        ModeConfiguration c = new ModeConfiguration(new String[] {
            "-mode", "x", "-classpath", dir.toString(), "-d", "out", "-verbose", "A.java", "p.q"});
        assertEquals("none", c.mode);
        assertEquals(1, c.getClasses().size());
        assertEquals("x", c.mode);
        assertEquals("A.java", c.getClasses().elementAt(0));
        assertEquals("p.q", c.packages.elementAt(0));
        assertEquals(new File("out"), c.getDestDir());
        assertEquals(dir.toString(), c.getClassPath().toString());
        assertEquals(1, c.flags);
        BatchEnvironment env = new BatchEnvironment();
        c.setEnv(env);
        assertTrue(env.verbose());
        Configuration none = new Configuration("java eval", null);
        assertTrue(none.getClasses().isEmpty());
        assertEquals(System.getProperty("java.class.path"), none.getClassPath().toString());
    }

    @Test
    void runWritesThePagesOfTheSourceClasses() throws Exception {
        Files.createDirectories(dir.resolve("src/p"));
        Files.writeString(dir.resolve("src/p/B.java"),
            "package p;\n/** The B class. */\npublic class B extends A { public int size() { return 0; } private int hidden; }");
        Files.writeString(dir.resolve("src/p/A.java"), "package p; public class A { }");
        Files.writeString(dir.resolve("C.java"), "class C { /** Says hi. */ protected void hi() { } }");
        Configuration c = new Configuration("doc", new String[] {
            "-classpath", dir.resolve("src").toString(), "-d", dir.resolve("out").toString(),
            dir.resolve("C.java").toString(), "p"});
        c.setEnv(new BatchEnvironment());
        Driver d = new Driver(c);
        d.run();
        Vector classes = d.getSourceClasses();
        assertEquals("[C, p.A, p.B]", classes.toString());
        String b = Files.readString(dir.resolve("out/B.html"));
        assertTrue(b.contains("class B extends <a href=\"A.html\">p.A</a>"), b);
        assertTrue(b.contains("The B class.") && b.contains("public int size()"), b);
        assertFalse(b.contains("hidden"));
        String cp = Files.readString(dir.resolve("out/C.html"));
        assertTrue(cp.contains("<dd> Says hi."), cp);
        String index = Files.readString(dir.resolve("out/packages.html"));
        assertTrue(index.contains("<h2>package p</h2>\n<ul>\n<li><a href=\"A.html\">p.A</a>"), index);

        new FullHTMLDocumentationGenerator().init(c).genClassDocumentation(
            (oracle.aurora.ncomp.java.ClassDefinition)classes.elementAt(2), null, null);
        assertTrue(Files.readString(dir.resolve("out/B.html")).contains("private int hidden"));
    }
}
