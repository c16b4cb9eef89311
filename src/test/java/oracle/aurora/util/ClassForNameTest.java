package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ClassForNameTest {

    /** Outside the server no environment handles schemas: the class name alone is looked up. */
    @Test
    void schemaQualifiedNamesFallBackToTheClassNameOutsideTheServer() throws Exception {
        assertSame(Point.class, ClassForName.lookupClass_default("SCOTT:oracle.aurora.util.Point"));
        assertSame(Point.class, ClassForName.lookupClass_default("oracle.aurora.util.Point"));
        assertThrows(ClassNotFoundException.class, () -> ClassForName.lookupClass_default("SCOTT:NoSuch"));
    }
}
