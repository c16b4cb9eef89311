/*
 * Checks that Wrapper.main runs a command as a child process, feeds the test's standard input to
 * it and copies its output back byte for byte. System.in and System.out are swapped for in-memory
 * streams and restored afterwards, so cat echoes the 2000 lines back.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class WrapperTest {

    @Test
    void relaysStdinToTheChildAndItsOutputBack() {
        // The child reads only after a pause, well after the end of input has been relayed.
        StringBuffer in = new StringBuffer();
        for (int i = 0; i < 2000; i++)
            in.append("line ").append(i).append('\n');
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream savedIn = System.in;
        PrintStream savedOut = System.out;
        System.setIn(new ByteArrayInputStream(in.toString().getBytes()));
        System.setOut(new PrintStream(bytes, true));
        try {
            // The preemptive timeout fails the test after 20 seconds instead of hanging when the
            // relay never ends.
            assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> Wrapper.main(new String[] { "/bin/sh", "-c", "sleep 0.5; cat" }));
        } finally {
            System.setIn(savedIn);
            System.setOut(savedOut);
        }
        assertEquals(in.toString(), bytes.toString());
    }
}
