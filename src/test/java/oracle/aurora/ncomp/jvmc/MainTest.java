package oracle.aurora.ncomp.jvmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** jvmc as a user runs it: Main in its own process (a command line error ends it with exit). */
class MainTest {

    @TempDir
    Path dir;

    int status;

    String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        status = p.waitFor();
        return out;
    }

    @Test
    void translatesEachMethodToACFunctionWithItsHeaders() throws Exception {
        Path src = dir.resolve("p/Foo.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package p; public class Foo { int n; long l; double d;\n"
            + " int add(int k) { n = n + k; return n; }\n"
            + " static int sum(int[] a) { int s = 0; for (int i = 0; i < a.length; i++) s += a[i]; return s; }\n"
            + " long mix(long x, double y) { l = x * 2L; d = y / 3.0; return l; }\n"
            + " String name(int k) { switch (k) { case 0: return \"zero\"; case 5: return \"five\"; default: return Bar.label(); } }\n"
            + " int safe(int a) { try { return 10 / a; } catch (ArithmeticException e) { return -1; } } }\n"
            + "class Bar { static String label() { return null; } }\n");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8",
            "-d", dir.resolve("classes").toString(), src.toString());
        run("-classpath", dir.resolve("classes").toString(), "-d", dir.resolve("out").toString(), "p.Foo");
        assertEquals(0, status);
        String c = Files.readString(dir.resolve("out/p_Foo.c"));
        // a function per method; the int addition through the runtime's add macro, the loop's
        // jump back, the switch, the try block, long and double arithmetic
        for (String s : new String[] { "JTCFV_add(jtc_context ctx, jtc_clint current_class, jtc_object a0, eosb4 i1)",
                                       "itemp1 = EOADD_EOSB4_EOSB4(itemp1, itemp2);", "JTC_GOTO(L", "switch (itemp0) {",
                                       "JTC_TRY();", "EOMUL_EOSB8_EOSB8(", "EODIV_EODOUBLE_EODOUBLE(",
                                       "#include \"p_Foo-private.h\"" }) {
            assertTrue(c.contains(s), s);
        }
        // the call to Bar goes through a driver defined in the private header
        assertTrue(Files.readString(dir.resolve("out/p_Foo-private.h")).contains("#define JTCMCALL_p_Bar__label(result)"));
        assertTrue(Files.readString(dir.resolve("out/p_Foo-public.h")).contains("jtcentry_p_Foo(jtc_context ctx);"));
    }

    @Test
    void aMissingClassOrNoClassIsReportedWithTheUsage() throws Exception {
        String out = run("-classpath", dir.toString(), "p.Nope");
        assertTrue(out.contains("jvmc: class p.Nope not found on the class path") && out.contains("usage: jvmc"), out);
        assertEquals(1, status);
        out = run("-d", dir.toString());
        assertTrue(out.contains("jvmc: No packages or classes or module file specified.") && out.contains("-dumpInstructions"), out);
        assertEquals(1, status);
    }
}
