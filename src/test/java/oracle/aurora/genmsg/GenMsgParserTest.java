/*
 * Checks how GenMsgParser collects message texts from Java source into the Context's map. parse
 * runs CompilationUnit over a string and returns that map. One test runs main over the loadjava
 * sources, compiles the generated Messages.java with the system compiler and loads it as a
 * ResourceBundle. The others show which call arguments become entries.
 */
package oracle.aurora.genmsg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenMsgParserTest {

    private static Map parse(String source) throws Exception {
        Context ctx = new Context();
        new GenMsgParser(new StringReader(source), ctx).CompilationUnit();
        return ctx.getMap();
    }

    /** The README job: genmsg over the loadjava sources gives a bundle that compiles and loads. */
    @Test
    void loadjavaSourcesGiveACompilingBundle(@TempDir Path dir) throws Exception {
        List args = new ArrayList();
        args.add("-package");
        args.add("oracle.aurora.server.tools.loadjava");
        args.add("-outfile");
        args.add(dir.resolve("Messages.java").toString());
        // The directory is relative to the working directory, so the test expects to run from the
        // project root.
        File[] files = new File("src/main/java/oracle/aurora/server/tools/loadjava").listFiles();
        for (int x = 0; x < files.length; x++)
            args.add(files[x].getPath());
        GenMsgParser.main((String[]) args.toArray(new String[0]));

        // The compiler's run returns 0 on success; the null streams leave it on the standard ones.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", dir.toString(), dir.resolve("Messages.java").toString()));
        // A class loader over the output directory finds the compiled bundle class; Locale.ROOT
        // asks for the base bundle by its exact name.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()})) {
            ResourceBundle bundle = ResourceBundle.getBundle(
                    "oracle.aurora.server.tools.loadjava.Messages", java.util.Locale.ROOT, loader);
            // For m texts the key is the text itself, so each lookup returns its own key.
            assertEquals("creating : {0}", bundle.getString("creating : {0}"));
            // a text declared below its use (DatabaseOptions' Msg field), and one in a String
            // declaration
            assertEquals("Missing user name after -user", bundle.getString("Missing user name after -user"));
            assertEquals("getting old MD5 of {0}", bundle.getString("getting old MD5 of {0}"));
            assertTrue(bundle.getString("dropjava.help").startsWith("Drop classes, jars"));
        }
    }

    @Test
    void constantsJoinedWithPlusInTheirScope() throws Exception {
        Map map = parse(
                "import oracle.aurora.util.msg.Msg;\n"
                + "class A {\n"
                + "  static final String WHAT = \"class \" + \"{0}\";\n"
                + "  void f(String name) {\n"
                + "    String local = \"tab\\t\";\n"
                + "    msg.m(\"loading \" + WHAT, name);\n"
                + "    msg.m(local + \"x\");\n"
                + "    msg.m(name + \"not constant\");\n"
                + "    msg.m(\"call \" + name.trim());\n"
                + "    other.m(\"not a Msg\");\n"
                + "  }\n"
                + "  void g() { msg.m(local + \"y\"); }\n"
                + "  Msg msg = new Msg(\"b\");\n"
                + "}\n");
        // "loading " + WHAT folds to "loading class {0}", and local + "x" folds with the local
        // constant, its escape kept as written. name + ... and name.trim() are not constant,
        // other.m has no Msg receiver, and g's "local" is out of scope, so none of these gives an
        // entry. msg is declared below its use.
        assertEquals("{loading class {0}=loading class {0}, tab\\tx=tab\\tx}", map.toString());
    }

    @Test
    void kGivesItsKeyAndText() throws Exception {
        Map map = parse(
                "import oracle.aurora.util.msg.*;\n"
                + "class A { static Msg msg; String h() {\n"
                + "  return msg.k(\"a.help\", \"line one\\n\" +\n \"line two\", args); } }\n");
        // For k the first argument is the key, and the text is joined across source lines with its
        // escape kept as written.
        assertEquals("{a.help=line one\\nline two}", map.toString());
    }

    @Test
    void fileWithoutTheMsgImportYieldsNothing() throws Exception {
        // Without the Msg import, neither m nor k calls are collected.
        Map map = parse("class A { Msg msg; void f() { msg.m(\"text\"); msg.k(\"k\", \"v\"); } }\n");
        assertTrue(map.isEmpty());
    }
}
