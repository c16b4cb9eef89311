package oracle.aurora.util.classfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import oracle.aurora.util.tools.ToolException;
import org.junit.jupiter.api.Test;

class RawTest {

    @Test
    void writesBackTheBytesItRead() throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(Paths.get("target/classes"))) {
            files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        assertTrue(files.size() > 100);
        for (Path p : files) {
            byte[] bytes = Files.readAllBytes(p);
            Raw.Class raw = new Raw.Class(new ByteArrayInputStream(bytes));
            assertArrayEquals(bytes, raw.classfile(), p.toString());
        }
    }

    @Test
    void rejectsWhatIsNotAWholeClassFile() throws Exception {
        assertThrows(ToolException.class,
            () -> new Raw.Class(new ByteArrayInputStream("not a class".getBytes("US-ASCII"))));
        byte[] bytes = Files.readAllBytes(Paths.get("target/classes/oracle/aurora/util/classfile/Raw.class"));
        byte[] cut = new byte[bytes.length - 1];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        assertThrows(EOFException.class, () -> new Raw.Class(new ByteArrayInputStream(cut)));
        // an unknown constant pool tag in the first constant
        bytes[10] = 2;
        ToolException ex = assertThrows(ToolException.class,
            () -> new Raw.Class(new ByteArrayInputStream(bytes)));
        assertEquals("unknown constant pool tag 2", ex.getMessage());
    }
}
