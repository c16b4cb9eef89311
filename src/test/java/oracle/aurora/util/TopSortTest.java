/*
 * Feeds whitespace-separated edge pairs to TopSort.main through standard in and returns its
 * standard out with \n line ends. Each output line is one strongly connected component, and the
 * components are expected in topological order.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class TopSortTest {

    static String run(String pairs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream savedIn = System.in;
        PrintStream savedOut = System.out;
        System.setIn(new ByteArrayInputStream(pairs.getBytes()));
        System.setOut(new PrintStream(bytes, true));
        try {
            TopSort.main(new String[0]);
        } finally {
            System.setIn(savedIn);
            System.setOut(savedOut);
        }
        return bytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void componentsInTopologicalOrder() throws Exception {
        // a, b and c form a cycle and share one line; d, reached from c, follows on its own line.
        assertEquals("a b c \nd \n", run("a b\nb c\nc a\nc d\n"));
    }

    @Test
    void edgeIntoAFinishedNodeOfAnOpenComponent() throws Exception {
        // d is reached from a after c is finished; d -> c joins d to a's component.
        assertEquals("x \na b c d \n", run("a b b c c a a d d c x a"));
    }
}
