/*
 * Runs the dispatch Utilities demo and checks what it prints. The run helper swaps System.out for
 * an in-memory stream around the call and changes the platform line separator to "\n", so the
 * expected text can be written the same way on any system.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class UtilitiesTest {

    static String run(Runnable main) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            // System.out is restored in finally, so a demo that throws does not leave later tests
            // printing into this buffer.
            System.setOut(saved);
        }
        return bytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void demoDispatchesOnTheArgumentClasses() {
        String out = run(() -> Utilities.main(new String[0]));
        // The two DemoGF lines are expected twice in a row. endsWith pins the four double-dispatch
        // lines to the very end of the output.
        assertTrue(out.contains("-- DemoGFStatement: break;\n-- DemoGFObject \n"
                                + "-- DemoGFStatement: break;\n-- DemoGFObject \n"), out);
        assertTrue(out.endsWith("-- DoubleDispTestObjectObject: break;v\n"
                                + "-- DoubleDispTestStatementExpression: break;xx\n"
                                + "-- DoubleDispTestObjectObject: break;v\n"
                                + "-- DoubleDispTestStatementExpression: break;xx\n"), out);

    }
}
