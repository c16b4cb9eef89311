package oracle.aurora.util.classfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DescriptorTest {

    @Test
    void parsesAMethodDescriptor() {
        Descriptor d = new Descriptor("(IJ[DLjava/lang/String;)V");
        assertFalse(d.parseError());
        assertTrue(d.isMethod());
        Descriptor.Type[] args = d.getArgs();
        assertEquals(4, args.length);
        assertEquals("java/lang/String", args[3].name());
        assertTrue(args[3].isClass());
        assertEquals("D[1]", args[2].toString());
        // slots: int 1, long 2, any array 1, reference 1
        assertEquals(5, d.getParamLength());
        assertEquals('V', d.getReturnType().getElementCode());
    }

    @Test
    void flagsMalformedDescriptors() {
        String[] bad = {"", "(I", "V", "[V", "(V)V", "II", "Ljava/lang/String", "Q"};
        for (int x = 0; x < bad.length; x++)
            assertTrue(new Descriptor(bad[x]).parseError(), bad[x]);
        // a descriptor cut short still gives a printable return type
        assertEquals("", new Descriptor("(I").getReturnType().toString());
        assertEquals(2, new Descriptor("[[J").getSubscripts());
    }
}
