/*
 * Runs MaxSpecTest.main with standard out and standard error sent to buffers, and restores both in
 * finally even if main throws. The out buffer must list, in order, four found methods and two
 * notes about expected exceptions. The err buffer must hold the trace of a no-applicable-method
 * failure and of an ambiguity between the two CPTest.test overloads.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class MaxSpecTestTest {

    /** Each lookup of MaxSpecTest finds the method its comment names, or fails as it expects. */
    @Test
    void findsTheMaximallySpecificMethodsAndTheExpectedFailures() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream savedOut = System.out;
        PrintStream savedErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            MaxSpecTest.main(new String[0]);
        } finally {
            System.setOut(savedOut);
            System.setErr(savedErr);
        }
        String u = "oracle.aurora.util.";
        // Line separators are turned into \n, so the expected text holds on any platform.
        assertEquals("Found: public static int " + u + "Test.two(int)\n"
                     + "Caught expected exception:\n"
                     + "Found: public static int " + u + "CPTest.test(" + u + "ColoredPoint," + u + "Point)\n"
                     + "Caught expected exception:\n"
                     + "Found: public static int " + u + "PrimTest.test(int)\n"
                     + "Found: public abstract void " + u + "ITest.test(" + u + "ITest," + u + "ITest)\n",
                     out.toString().replace(System.lineSeparator(), "\n"));
        String trace = err.toString();
        assertTrue(trace.contains("NoSuchMethodException: No applicable method found"), trace);
        assertTrue(trace.contains("Ambiguous method selection"), trace);
        // The ambiguity trace names the Point, ColoredPoint overload, the mirror of the
        // ColoredPoint, Point one found above.
        assertTrue(trace.contains(u + "CPTest.test(" + u + "Point," + u + "ColoredPoint)"), trace);
    }
}
