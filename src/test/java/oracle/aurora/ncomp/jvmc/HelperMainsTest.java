/*
 * Calls the jvmc helper mains directly in the test JVM. The out helper swaps System.out and
 * System.in for memory streams around one call, restores both in finally, and returns what was
 * printed. Tests that write files pass -d with a temporary folder, and several of them check that
 * options are consumed and not taken as inputs.
 */
package oracle.aurora.ncomp.jvmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The helper mains of jvmc, run in this process with the arguments and input a user gives. */
class HelperMainsTest {

    @TempDir
    Path dir;

    /**
     * A main that can throw checked exceptions, which Runnable does not allow.
     */
    interface Main { void run() throws Exception; }

    /** What the main prints, with input as its standard input. */
    static String out(String input, Main main) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        InputStream in = System.in;
        System.setOut(new PrintStream(bytes, true));
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            main.run();
        } finally {
            System.setOut(saved);
            System.setIn(in);
        }
        return bytes.toString();
    }

    @Test
    void cConstantPoolWritesTheStringsAfterTheOptions() throws Exception {
        // Two strings follow the options, so the table holds 2 entries. The quote in wo"rld is
        // escaped in the C literal, while the length 6 counts the characters of the Java string.
        CConstantPool.main(new String[] { "-d", dir.toString(), "hello", "wo\"rld" });
        String c = Files.readString(dir.resolve("global-constants.c"));
        assertTrue(c.contains("CREATE_CONSTANT_TABLE(ctx, 2, table);") && c.contains("MAKE_STRING(ctx, table, 1, \"wo\\\"rld\", 6);"), c);
        assertFalse(c.contains("\"-d\""), c);
    }

    @Test
    void cConstantPoolBuilderPrintsInitConstants() throws Exception {
        // The repeated "a" is counted once, so three arguments give a table of 2, and "bc" lands
        // at index 1 with length 2.
        String s = out("", () -> CConstantPoolBuilder.main(new String[] { "a", "bc", "a" }));
        assertTrue(s.contains("void init_constants(Context ctx) {") && s.contains("CREATE_CONSTANT_TABLE(ctx, 2, table);")
                   && s.contains("MAKE_STRING(ctx, table, 1, \"bc\", 2);"), s);
    }

    @Test
    void initializerBuilderRegistersTheClassesNamedAfterTheOptions() throws Exception {
        Path src = dir.resolve("p/A.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package p; public class A { }\n");
        // The compiler writes p/A.class under dir, which then serves as the builder's class path.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString());
        VMInteropApplicationInitializerBuilder.main(new String[] { "-classpath", dir.toString(), "-d", dir.toString(), "p.A" });
        String c = Files.readString(dir.resolve("ncfp.c"));
        // The class appears by its slashed name p/A in the class table and by its entry function
        // jtcentry_p_A in the pointer table.
        assertTrue(c.contains("jol_native_compiled_class_table = {(jtc_text_star)\" \",\n (jtc_text_star)\"p/A\", (jtc_text_star)0};")
                   && c.contains("jtc_fptr_table_table = {0, (lgenfp_t)jtcentry_p_A};"), c);
        assertFalse(c.contains("classpath"), c);
    }

    @Test
    void functionMainCallsEachClassInitializer() throws Exception {
        String s = out("", () -> FunctionMain.main(new String[] { "p.A", "q.B" }));
        // The dots in each class name become underscores in its init function. The calls come in
        // argument order, before run.
        assertTrue(s.contains("void main(int argc, argv_t argv) {") && s.contains("p_A__init(env);\n  q_B__init(env);\n }\n run(env);"), s);
    }

    @Test
    void eoTypeListsTheTranslatedClassTypes() throws Exception {
        // Translating p.Listed first gives the listing a class type to show. The main then reads
        // its queries from the supplied input after its "eotypes> " prompt.
        EoType.type(Type.tClass(Identifier.lookup("p.Listed")));
        String s = out("primitives\n\n", () -> EoType.main(new String[0]));
        assertTrue(s.startsWith("eotypes> ") && s.contains("-- t: jtcstruct_p_Listed*"), s);
    }

    @Test
    void mossPrintsTheEoTypeOfEachSignature() throws Exception {
        String s = out("", () -> Moss.main(new String[] { "I", "[J", "Ljava/lang/String;" }));
        assertEquals("eosb4\neosb8array*\njtcstruct_java_lang_String*\n", s.replace(System.lineSeparator(), "\n"));
    }

    @Test
    void runtimeNamesGrepsTheDictionary() throws Exception {
        // The lowercase query const_int finds JTC_CONST_INT but not JTC_CONST_FLOAT.
        String s = out("const_int\n\n", () -> RuntimeNames.main(new String[0]));
        assertTrue(s.startsWith("> ") && s.contains("JTC_CONST_INT"), s);
        assertFalse(s.contains("JTC_CONST_FLOAT"), s);
    }
}
