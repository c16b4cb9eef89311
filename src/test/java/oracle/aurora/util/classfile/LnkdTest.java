package oracle.aurora.util.classfile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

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
