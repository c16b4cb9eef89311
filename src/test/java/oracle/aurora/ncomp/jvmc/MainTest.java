/*
 * Runs jvmc's Main in a child JVM with the test's class path, so an exit ends only the child, and
 * captures its combined output and exit status. compile writes one source as p/Foo.java and
 * compiles it into dir/classes, which becomes jvmc's -classpath. Each test then reads the
 * generated C files, headers, makefiles and tables from the -d folder. Setting properties before
 * run passes -D options to the child.
 */
package oracle.aurora.ncomp.jvmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

    /**
     * Exit status of the last run. It is set only after the child's output has been read to the
     * end.
     */
    int status;

    /** System properties of the run (-Dname=value). */
    List<String> properties = new ArrayList<>();

    /**
     * Output is read to the end before waitFor, so a child that fills its pipe cannot stall the
     * test. Standard error is merged into the same text.
     */
    String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path")));
        // The -D options go before the main class name, where the java launcher takes them as
        // system properties rather than as arguments to Main.
        cmd.addAll(properties);
        cmd.add(Main.class.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        status = p.waitFor();
        return out;
    }

    @Test
    void translatesEachMethodToACFunctionWithItsHeaders() throws Exception {
        // Foo covers int, long and double arithmetic, a loop, a switch on an int, a try block, and
        // a static call into Bar, which is compiled in the same file.
        run("-classpath", compile("package p; public class Foo { int n; long l; double d;\n"
            + " int add(int k) { n = n + k; return n; }\n"
            + " static int sum(int[] a) { int s = 0; for (int i = 0; i < a.length; i++) s += a[i]; return s; }\n"
            + " long mix(long x, double y) { l = x * 2L; d = y / 3.0; return l; }\n"
            + " String name(int k) { switch (k) { case 0: return \"zero\"; case 5: return \"five\"; default: return Bar.label(); } }\n"
            + " int safe(int a) { try { return 10 / a; } catch (ArithmeticException e) { return -1; } } }\n"
            + "class Bar { static String label() { return null; } }\n"),
            "-d", dir.resolve("out").toString(), "p.Foo");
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
        // Five failures are checked: a class not on the class path, no classes at all, -module
        // without its file, a module file with syntax errors, and a module file that does not
        // exist. The first three must exit with status 1.
        String out = run("-classpath", dir.toString(), "p.Nope");
        assertTrue(out.contains("jvmc: class p.Nope not found on the class path") && out.contains("usage: jvmc"), out);
        assertEquals(1, status);
        out = run("-d", dir.toString());
        assertTrue(out.contains("jvmc: No packages or classes or module file specified.") && out.contains("-dumpInstructions"), out);
        assertEquals(1, status);
        out = run("-module");
        assertTrue(out.contains("jvmc: -module requires argument") && out.contains("usage: jvmc"), out);
        assertEquals(1, status);
        Files.writeString(dir.resolve("bad.jm"), "package p\nclass { }\n");
        out = run("-d", dir.toString(), "-module", dir.resolve("bad.jm").toString());
        assertTrue(out.contains("bad.jm:2: ';' expected.") && out.contains("bad.jm:2: Identifier expected."), out);
        out = run("-d", dir.toString(), "-module", dir.resolve("none.jm").toString());
        assertTrue(out.contains("Can't read: " + dir.resolve("none.jm")), out);
    }

    /** p.Foo and its subclass p.Bar, compiled into classes. */
    String fooAndBar() throws Exception {
        return compile("package p; public class Foo { int count; static String name;\n"
            + " public int add(int x) { count += x; return count; } public static int twice(int y) { return y * 2; } }\n"
            + "class Bar extends Foo { public int add(int x) { return super.add(x) + twice(x); } }\n");
    }

    /** The source, as p/Foo.java, compiled into classes. */
    String compile(String source) throws Exception {
        Path src = dir.resolve("p/Foo.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, source);
        // --release 8 fixes the class file format whatever JDK runs the tests.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8",
            "-d", dir.resolve("classes").toString(), src.toString());
        return dir.resolve("classes").toString();
    }

    String read(String name) throws Exception {
        return Files.readString(dir.resolve(name));
    }

    @Test
    void aModuleWritesItsMakefilesPackageFilesAndInitTables() throws Exception {
        String classes = fooAndBar();
        Files.writeString(dir.resolve("m.jm"), "package p;\nimport p.Foo;\nimport p.Bar;\n");
        Files.createDirectories(dir.resolve("lib/x/y"));
        Files.createDirectories(dir.resolve("lib/utl/dumpclasses"));
        // This file lists p/Bar as a definer's rights class. It sits in lib/utl/dumpclasses, two
        // levels above LIB_PATH, and p.cfg later marks that class isDefinersRights.
        Files.writeString(dir.resolve("lib/utl/dumpclasses/definers.classes"), "p/Bar\n");
        String lib = dir.resolve("lib/x/y") + "/";
        // OBJ_EXT gives the object suffix. LIB_PATH and BUILD_DIR prefix the object paths, as in
        // lib + "build/p_Foo.o". TIMESTAMP 5f3a is built into every entry name, as in
        // jtcentry_5f3a_p_Foo.
        properties = List.of("-DOBJ_EXT=o", "-DLIB_PATH=" + lib, "-DBUILD_DIR=build", "-DTIMESTAMP=5f3a");
        run("-classpath", classes, "-d", dir.resolve("out").toString(), "-staticLinkage", "-module", dir.resolve("m.jm").toString());
        assertEquals(0, status);
        // The regex accepts the two C files in either order, with the line continuation between
        // them.
        assertTrue(read("out/module-source-list.mk").matches("JVMC_C_FILE_LIST = +p_(Foo|Bar)\\.c +\\\\\n p_(Bar|Foo)\\.c \\s*"), read("out/module-source-list.mk"));
        assertTrue(read("out/p.objs").contains(lib + "build/p_Foo.o"));
        assertTrue(read("out/module-prelinked-objs.build").contains(lib + "build/ncfp.o"));
        assertTrue(read("out/timestamp.mk").contains("-timestamp  \\\n 5f3a"));
        assertTrue(read("out/package-config-specs.mk").contains("$(PACKAGE_CONFIGS)  \\\n p.cfg"));
        assertTrue(read("out/p.export").contains("jtcentry_5f3a_p_Bar"));
        // the tables of the class initializers: registered (static linkage) and loaded (dynamic)
        assertTrue(read("out/ncfp.c").contains("(lgenfp_t)jtcentry_5f3a_p_"));
        assertTrue(read("out/config.txt").contains("p/Foo p_Foo p jtcentry_5f3a_p_Foo"));
        assertTrue(read("out/ncdll.c").contains("(jtc_text_star)\"jtcentry_5f3a_p_Foo\", (jtc_text_star)\"p_Foo\""));
        assertTrue(read("out/p_Foo-public.h").contains("jtcentry_5f3a_p_Foo(jtc_context ctx);"));
        // the package file is a module file: translated, its definer's rights class pushes its frame
        String cfg = read("out/p.cfg");
        assertTrue(cfg.startsWith("package p;") && cfg.contains("boolean isDefinersRights = true;"), cfg);
        // With the properties cleared, the p.cfg written by the first run is fed back as a module
        // file.
        properties = List.of();
        run("-classpath", classes, "-d", dir.resolve("cfg").toString(), "-noDynamicLinkage", "-module", dir.resolve("out/p.cfg").toString());
        // Only Bar, the listed definer's rights class, pushes the definer's frame.
        // -noDynamicLinkage leaves the dynamic load table holding only its 0 terminator.
        assertTrue(read("cfg/p_Bar.c").contains("JTC_PUSH_DEFINERS_FRAME();"));
        assertFalse(read("cfg/p_Foo.c").contains("JTC_PUSH_DEFINERS_FRAME();"));
        assertTrue(read("cfg/ncdll.c").contains("jon_ncomp_dynamic_load_class_table = {(jtc_text_star)0};"));
    }

    @Test
    void theHeaderModes() throws Exception {
        String classes = fooAndBar();
        // -monolithic translates both classes together, so Bar's call to Foo.twice goes straight
        // to jtcfs_p_Foo__twice. The second run swaps the class order and must give the same
        // macro.
        run("-classpath", classes, "-d", dir.resolve("mono").toString(), "-monolithic", "p.Foo", "p.Bar");
        // calls go straight to the functions of the other class translated with it, in either order
        assertTrue(read("mono/p_Bar-private.h").contains("#define JTCMCALL_p_Foo__twice(a1, result) result = jtcfs_p_Foo__twice(ctx,"));
        run("-classpath", classes, "-d", dir.resolve("mono2").toString(), "-monolithic", "p.Bar", "p.Foo");
        assertTrue(read("mono2/p_Bar-private.h").contains("#define JTCMCALL_p_Foo__twice(a1, result) result = jtcfs_p_Foo__twice(ctx,"));
        // -vtbls with -fragile puts a method table struct and a fixed slot index for add in the
        // public header. -emitFragileSet writes the class name to fragile-set.lst.
        run("-classpath", classes, "-d", dir.resolve("vtbl").toString(), "-fragile", "-vtbls", "-emitFragileSet", "p.Foo");
        String h = read("vtbl/p_Foo-public.h");
        assertTrue(h.contains("struct jtc_mtbl_struct__p_Foo {") && h.contains("#define JTCMTIDX_p_Foo__add() 11"), h);
        assertTrue(read("vtbl/fragile-set.lst").contains("p.Foo"));
        // -emitStructs lays the object out as a struct that starts with the eoshdr header, and
        // adds a do-block setter macro for each field.
        run("-classpath", classes, "-d", dir.resolve("structs").toString(), "-emitStructs", "p.Foo");
        h = read("structs/p_Foo-public.h");
        assertTrue(h.contains("struct jtcstruct_p_Foo {\n eoshdr hdr;") && h.contains("#define JTCFSET_p_Foo__count(obj, val) do {"), h);
    }

    @Test
    void aSetterWithoutAuroraInteropUsesItsValueParameter() throws Exception {
        // With -noAurora, the count setter is a single JTC_SET_FIELD expression that passes val
        // through.
        run("-classpath", fooAndBar(), "-d", dir.resolve("plain").toString(), "-noAurora", "-emitStructs", "p.Foo");
        String h = read("plain/p_Foo-public.h");
        assertTrue(h.contains("#define JTCFSET_p_Foo__count(obj, val) (JTC_SET_FIELD(jtcstruct_p_Foo, obj, \\\n jtcfd_p_Foo__count, eosb4, val))"), h);
    }

    @Test
    void sharedCallDriversAreDefinedOnceAndReturnTheirResult() throws Exception {
        // Bar and Baz both call Foo.twice from outside Foo, so with -externalCallDrivers each
        // one's private header gets a macro that calls a driver.
        String classes = compile("package p; public class Foo { public static int twice(int y) { return y * 2; }\n"
            + " int add(int x) { return twice(x); } }\n"
            + "class Bar { static int three(int z) { return Foo.twice(z) + 1; } }\n"
            + "class Baz { static int four(int z) { return Foo.twice(z) + 2; } }\n");
        run("-classpath", classes, "-d", dir.resolve("out").toString(),
            "-externalCallDrivers", "p.Foo", "p.Bar", "p.Baz");
        String bar = read("out/p_Bar-private.h"), baz = read("out/p_Baz-private.h");
        // both callers hand the result temp to the one driver, which one of them defines
        String driver = bar.replaceAll("(?s).*#define JTCMCALL_p_Foo__twice\\(a1, result\\) \\{ \\\\\n result = (\\w+)\\(.*", "$1");
        assertTrue(baz.contains("#define JTCMCALL_p_Foo__twice(a1, result) { \\\n result = " + driver + "("), bar + baz);
        assertTrue((bar + baz).contains(" " + driver + "(jtc_context ctx, jtc_clint current_class, ub2 pool_index, eosb4 a1) {"), driver);
    }

    @Test
    void theDumpsPrintEachMethodAsItIsTranslated() throws Exception {
        // The four dump options print while p.Foo is translated, into the output that run
        // captures. The loop checks for fragments of those dumps.
        String out = run("-classpath", fooAndBar(), "-d", dir.resolve("out").toString(),
                         "-dumpInstructions", "-dumpDataFlow", "-dumpMockC", "-dumpCCodeTree", "p.Foo");
        for (String s : new String[] { "iload_1 i 1", "aii iadd", "p.Foo.add(int)\n{", ". oracle.aurora.ncomp.tree.c.SectionComment" }) {
            assertTrue(out.contains(s), s);
        }
    }
}
