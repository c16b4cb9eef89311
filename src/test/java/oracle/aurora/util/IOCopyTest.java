package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class IOCopyTest {

    @Test
    void reencodesSourceBytesAndNamesItsStreams() throws Exception {
        byte[] latin1 = {'c', 'a', 'f', (byte) 0xe9};
        byte[] utf8 = new IOCopy("UTF8").toEncoded(new IOCopy("ISO-8859-1").toReader(latin1, "Cafe.java"));
        assertArrayEquals("caf\u00e9".getBytes("UTF-8"), utf8);

        IOCopy copy = new IOCopy();
        assertEquals("Cafe.java", copy.toInputStream(utf8, "Cafe.java").toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy.copy(out, copy.toBuffered(copy.toInputStream(utf8)));
        assertArrayEquals(utf8, out.toByteArray());
    }
}
