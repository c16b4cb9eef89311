package oracle.aurora.ncomp.javac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import org.junit.jupiter.api.Test;

class BatchEnvironmentTest {

    @Test
    void innerEnvironmentsReportThroughTheBatchEnvironment() throws Exception {
        BatchEnvironment batch = new BatchEnvironment();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        batch.out = new PrintStream(bytes, true);
        Environment file = new Environment(batch, "A.java");
        Environment clazz = new Environment(file, null);
        clazz.error(3 << 18, "class.multidef", Identifier.lookup("A"), "B.java");
        assertEquals("A.java:3: Class A already defined in B.java." + System.lineSeparator(),
                     bytes.toString());
        assertEquals(1, file.getNumberOfErrors());
        clazz.setValue("k", "v");
        assertEquals("v", batch.getValue("k"));
        assertSame(batch.getClassDeclaration(Identifier.lookup("A")),
                   clazz.getClassDeclaration(Identifier.lookup("A")));
        assertNull(file.newClosureInstance("no.such.Class"));
        assertTrue(file.newClosureInstance("oracle.aurora.ncomp.javac.PlainBatchParser")
                   instanceof PlainBatchParser);
        Imports imports = new Imports();
        imports.addPackage(Identifier.lookup("java.util"));
        assertSame(Identifier.lookup("java.util.Vector"),
                   imports.resolve(file, Identifier.lookup("Vector")));
        assertSame(Identifier.lookup("java.lang.String"),
                   imports.resolve(file, Identifier.lookup("String")));
    }
}
