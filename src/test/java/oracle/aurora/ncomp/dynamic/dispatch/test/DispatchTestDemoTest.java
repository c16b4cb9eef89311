/*
 * Runs the demo main of the dispatch test package with System.out redirected into memory. It then
 * checks the exact opening lines and the closing lines of what the demo prints, after line
 * separators are changed to "\n".
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class DispatchTestDemoTest {

    @org.junit.jupiter.api.Test
    void demoDispatchesOnBothArgumentsAndFallsBack() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            Test.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        String out = bytes.toString().replace(System.lineSeparator(), "\n");
        // Only the text before "a mill takes msecs: " is compared exactly, so the timing line and
        // what follows it are cut off. If that marker is absent, indexOf gives -1 and substring
        // throws.
        assertEquals("Syntax and Syntax z = x + y;foo()\nExpression and Statement foo()z = x + y;\n"
                     + "Syntax and Syntax z = x + y;z = x + y;\nExpression and Expression foo()foo()\n",
                     out.substring(0, out.indexOf("a mill takes msecs: ")));
        assertTrue(out.endsWith("-- (IsOdd.test(e)): false\n-- (IsOdd.test(e)): false\n"
                                + "-- (Delta.test(str,2)): false\n-- (Delta.test(e,2)): false\n"), out);
    }
}
