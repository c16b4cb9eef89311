package oracle.aurora.ncomp.jasper.binary.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import oracle.aurora.ncomp.jasper.binary.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stub generators run by jasper.binary on a class file; they write into the current folder. */
class DemoStubGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void writesTheJavaAccessorAndCStubsOfAClass() throws Exception {
        String classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process p = new ProcessBuilder(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), Main.class.getName(), "-classpath", classes,
            "-forEachClass", DemoStubGenerator.class.getName(), "oracle.aurora.ncomp.jvmc.JavaName"))
            .directory(dir.toFile()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor();
        // JavaName: the static methods toC, toCPP, toScheme and the fields trivial and words
        assertTrue(Files.readString(dir.resolve("JavaName_impl.java")).contains("String result = delegee.toC(arg0);"));
        // the closure takes what the stub hands it: the delegee, then the arguments to apply
        String closure = Files.readString(dir.resolve("Closure_oracle_aurora_ncomp_jvmc_JavaName_toScheme_String_.java"));
        assertTrue(closure.contains("this.delegee = delegee;"));
        assertTrue(closure.contains("String apply(String arg0) {"));
        assertTrue(Files.readString(dir.resolve("JavaNameAccessor.java")).contains("NameFlattener getWords()"));
        assertTrue(Files.readString(dir.resolve("JavaName_impl.c")).contains(
            "jtcstruct_java_lang_String* JeyDebussy_toCPP(jtcstruct_java_lang_String* arg0) {"));
        assertTrue(Files.readString(dir.resolve("JavaName_impl.h")).contains("#define JeyDebussy_toScheme()"));
    }
}
