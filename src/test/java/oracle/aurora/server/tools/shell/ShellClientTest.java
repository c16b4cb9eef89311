package oracle.aurora.server.tools.shell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.tools.ToolProvider;
import oracle.aurora.server.tools.loadjava.LoadJava;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The session shell as a user runs it: ShellClient.main in its own process (it ends with
 * System.exit), on the stand-in database, which runs ShellStoredProc in-process.
 */
class ShellClientTest {

    @TempDir
    Path dir;

    int status;

    String run(String input, String... args) throws Exception {
        return run(ShellClient.class, input, args);
    }

    String run(Class<?> main, String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Daurora.db.dir=" + dir.resolve("db"), "-cp", System.getProperty("java.class.path"),
            main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes("UTF-8"));
        }
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        status = p.waitFor();
        return out;
    }

    @Test
    void commandPrintsTheReply() throws Exception {
        assertEquals("hello world \n",
            run("", "-thin", "-user", "scott/tiger@shell", "-command", "echo hello world"));
        assertEquals(0, status);
    }

    @Test
    void scriptTakesArgumentsCommentsContinuationAndRedirect() throws Exception {
        Files.writeString(dir.resolve("s.txt"),
            "# two commands\necho hello &1 \"a  b\" \\\n  end\necho &* &>out.txt\n");
        assertEquals("hello X a  b end \n",
            run("", "-thin", "-user", "scott/tiger@shell", "@s.txt", "X", "Y"));
        assertEquals("X Y \n", Files.readString(dir.resolve("out.txt")));
    }

    /** Standard input: help, version and a class's main with its output returned; exit ends it. */
    @Test
    void helpVersionJavaAndExit() throws Exception {
        String out = run("help\nversion\njava oracle.aurora.util.MonospacedFormater 8 3 42 3.14159\n"
                         + "exit\necho never\n",
                         "-thin", "-user", "scott/tiger@shell");
        assertTrue(out.contains("Intrinsic Commands:"));
        assertTrue(out.contains("$ 1.0\n"));
        assertTrue(out.contains("formatted  int:       42\nformatted double:        3.142"));
        assertFalse(out.contains("never") || out.contains("not found"));
        assertEquals(0, status);
    }

    /** A reply longer than one writeUTF string holds comes back cut to its first 65535 bytes. */
    @Test
    void aLongReplyIsCutToFit() throws Exception {
        String word = "x".repeat(4000);
        assertEquals((word + " ").repeat(20).substring(0, 65535),
            run("", "-thin", "-user", "scott/tiger@shell", "-command", "echo" + (" " + word).repeat(20)));
        assertEquals(0, status);
    }

    /** java runs a class that loadjava stored in the schema; one not stored is reported. */
    @Test
    void javaRunsAClassOfTheSchema() throws Exception {
        Files.createDirectories(dir.resolve("src/p"));
        Files.writeString(dir.resolve("src/p/Hello.java"), "package p; public class Hello {"
            + " public static void main(String[] a) { System.out.println(a[0] + \"+\" + a[1]); } }");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, dir.resolve("src/p/Hello.java").toString());
        run(LoadJava.class, "", "-thin", "-user", "scott/tiger@schema", "src/p/Hello.class");
        String out = run("java p.Hello 1 2\njava p.Nope\n", "-thin", "-user", "scott/tiger@schema");
        assertTrue(out.contains("$ 1+2\n$ Cannot find class: p.Nope\n"), out);
    }

    /** A quote going on to the next line, && for a literal &, a missing &n, a bare &> file. */
    @Test
    void parserRules() throws Exception {
        CommandLineParser p = new CommandLineParser(
            new BufferedReader(new StringReader("say \"one\n two\" &&1 &9 x &> f.txt\n")), null,
            new String[] {"s", "a"});
        assertArrayEquals(new String[] {"say", "one\n two", "&1", "x"}, p.tokens());
        assertEquals("f.txt", p.fileRedirected());
    }
}
