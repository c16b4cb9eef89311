package oracle.aurora.util.classfile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LnkdTest {

    static String dump(String classPath, String name) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(buf, true));
        try {
            Lnkd.main(new String[] {classPath, name});
        } finally {
            System.setOut(saved);
        }
        return buf.toString();
    }

    @Test
    void dumpsAClassOfTheBuildWithItsReferencesResolved() {
        String out = dump("target/classes", "oracle/aurora/util/classfile/Descriptor");
        assertTrue(out.startsWith("class oracle.aurora.util.classfile.Descriptor\n"), out);
        assertTrue(out.contains("super class: Lnkd jrt:/java.base/java/lang/Object.class"), out);
        assertTrue(out.contains(": resolved METHOD<java.lang.String.charAt>"), out);
        assertTrue(out.contains(": resolved FIELD<oracle.aurora.util.classfile.Descriptor$Type.len>"), out);
        assertTrue(out.contains("method 21: oracle.aurora.util.classfile.Descriptor.main"), out);
        assertTrue(out.contains("attribute 0: SourceFile, 2 bytes"), out);
        assertFalse(out.contains("unresolved"), out);
    }

    @Test
    void dumpsAClassOfTheRunningJdk() {
        String out = dump("target/classes", "java/lang/String");
        assertTrue(out.startsWith("class java.lang.String\npath jrt:/java.base/java/lang/String.class\n"), out);
        assertTrue(out.contains("interface 2: Lnkd jrt:/java.base/java/lang/CharSequence.class"), out);
    }

    /** A class reaches its own private members; another class, even a nested one, does not. */
    @Test
    void checksAccessToPrivateMembers() {
        String own = dump("target/test-classes", "oracle/aurora/util/classfile/LnkdTestCounter");
        assertTrue(own.contains("resolved METHOD<oracle.aurora.util.classfile.LnkdTestCounter.bump>"), own);
        assertFalse(own.contains("unresolved"), own);
        String other = dump("target/test-classes", "oracle/aurora/util/classfile/LnkdTestCounter$Peek");
        assertTrue(other.contains("unresolved Fieldref oracle/aurora/util/classfile/LnkdTestCounter.count:I\n"
                + "    error: java.lang.IllegalAccessError"), other);
    }

    /** A method looked up in a class whose interface is not on the path is reported, not thrown. */
    @Test
    void reportsAMethodNotFoundPastAMissingInterface(@TempDir Path dir) throws Exception {
        Path pkg = Files.createDirectories(dir.resolve("oracle/aurora/util/classfile"));
        for (String name : new String[] {"LnkdTestJob", "LnkdTestCaller"})
            Files.copy(Path.of("target/test-classes/oracle/aurora/util/classfile", name + ".class"),
                       pkg.resolve(name + ".class"));
        String out = dump(dir.toString(), "oracle/aurora/util/classfile/LnkdTestCaller");
        assertTrue(out.contains("unresolved Methodref oracle/aurora/util/classfile/LnkdTestJob.run:()V\n"
                + "    error: java.lang.NoSuchMethodError"), out);
    }

    @Test
    void reportsAClassNotFound() {
        assertTrue(dump("target/classes", "no/Such").startsWith("class no/Such not found"));
    }
}

/** Fixture for checksAccessToPrivateMembers. */
class LnkdTestCounter {
    private int count;

    private void bump() {
        count++;
    }

    int next() {
        bump();
        return count;
    }

    class Peek {
        int get() {
            return count;
        }
    }
}

/** Fixtures for reportsAMethodNotFoundPastAMissingInterface, which leaves LnkdTestTask out. */
interface LnkdTestTask {
    void run();
}

abstract class LnkdTestJob implements LnkdTestTask {
}

class LnkdTestCaller {
    void call(LnkdTestJob job) {
        job.run();
    }
}
