/*
 * Runs OrderedCollection's own main as a self test with standard out captured, turns line
 * separators into \n, and checks only the first three collections printed and the last one
 * followed by its "Test passed" line.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class OrderedCollectionTest {

    @Test
    void selfTestPasses() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            OrderedCollection.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        String out = bytes.toString().replace(System.lineSeparator(), "\n");
        assertTrue(out.startsWith("( )\n( 1 )\n( 1 2 )\n"), out);
        assertTrue(out.endsWith("( -2 -1 0 1 2 3 4 5 6 )\nTest passed\n"), out);
    }

}
