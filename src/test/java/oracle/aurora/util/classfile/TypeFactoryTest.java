package oracle.aurora.util.classfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import oracle.aurora.notinserver.FileLnkdFinder;
import org.junit.jupiter.api.Test;

class TypeFactoryTest {

    @Test
    void printsTheTypeOfADescriptor() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(buf, true));
        try {
            TypeFactory.main(new String[] {"target/classes", "[[Ljava/lang/String;"});
        } finally {
            System.setOut(saved);
        }
        String out = buf.toString();
        assertTrue(out.startsWith("java.lang.String [][] <name>\n"), out);
        assertTrue(out.contains("isArray     true\n"), out);
        assertTrue(out.contains("interfaces  2\n            Lnkd jrt:/java.base/java/lang/Cloneable.class\n"), out);
        assertTrue(out.contains("superClass  Lnkd jrt:/java.base/java/lang/Object.class\n"), out);
        assertTrue(out.contains("dim         2\n"), out);
        assertTrue(out.contains("equals        true\n! equals int  true\n"), out);
    }

    @Test
    void methodTypesKeepUnknownClassesUnbound() {
        TypeFactory factory = new TypeFactory(new FileLnkdFinder(new ClassPath("target/classes")));
        Type t = factory.construct("(ILoracle/aurora/util/classfile/Raw;[J)Lno/Such;");
        assertTrue(t.isMethod());
        assertEquals("oracle.aurora.util.classfile.Raw", t.params()[1].getClassName());
        assertTrue(t.params()[2].isArray());
        assertTrue(t.returnType().isError());
        assertTrue(factory.construct("(I").isError());
    }
}
