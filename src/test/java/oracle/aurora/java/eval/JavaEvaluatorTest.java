/*
 * Feeds lines to the readEvaluatePrintLoop of three evaluators through setIn and setOut and checks
 * what they print. The loop prints "bye" when the input ends or on quit.
 */
package oracle.aurora.java.eval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class JavaEvaluatorTest {

    /** Runs the evaluator's loop over the lines and returns what it printed. */
    static String run(JavaEvaluator eval, String lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        eval.setIn(new ByteArrayInputStream(lines.getBytes()));
        eval.setOut(new PrintStream(bytes, true));
        eval.readEvaluatePrintLoop(new String[0]);
        // Line separators become \n, so the expected strings hold on any platform.
        return bytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void expressionsPrintTheirValuesAndASyntaxErrorDoesNotEndTheLoop() {
        String out = run(new JavaEvaluator(),
                         "1 + 2 * 3\n\"ab\".length() + 1\nMath.max(3, 7)\n1 +\n"
                         + "(1 == 2) ? \"weird\" : \"fair\"\nnew StringBuffer(\"x\").append($r1)\n"
                         + "quit\n5\n");
        // 1 + 2 * 3 is 7, "ab".length() + 1 is 3, and Math.max(3, 7) is 7.
        assertTrue(out.startsWith("7\n3\n7\n"), out);
        assertTrue(out.contains("Missing term."), out);
        // After the "1 +" error the loop goes on: the false condition folds to the quoted "fair",
        // and $r1 names an earlier result, here 7, giving x7. quit prints bye, and the 5 after it
        // is never evaluated.
        assertTrue(out.endsWith("\n\"fair\"\nx7\nbye\n"), out);
    }

    @Test
    void aConditionalWhoseConditionIsNotYetKnownIsLeftUnfolded() {
        // ready is an unknown name, so the conditional is printed as it was read.
        assertEquals("ready ? 1 : 2\nbye\n", run(new JavaEvaluator(), "ready ? 1 : 2\n"));
    }

    @Test
    void statementsRunALoopWhoseBodyIsEvaluatedAgainOnEachPass() {
        // a body that were not evaluated again would loop for ever
        String out = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> run(
            new JavaStatementEvaluator(),
            "{ int i = 0; int s = 0; while (i < 4) { s = s + i; i = i + 1; } s; }\n"));
        // 0 + 1 + 2 + 3 gives s = 6, and i ends at 4; the printed loop shows those final values in
        // its body, and s after it.
        assertEquals("{\n int i = 0;\n int s = 0;\n while (true) {\n  6;\n  4;\n }\n 6;\n}\nbye\n",
                     out);
    }

    @Test
    void listenerRunsItsCommands() {
        String out = run(new JavaListener(),
                         "HELP\nIMPORT java.util.Vector\nEVAL new Vector().size()\n"
                         + "EXEC { int k = 5; k * k; }\nEVAL >2\nEVAL 2 + 2\n");
        assertTrue(out.contains("EVAL : evaluate java expression"), out);
        // IMPORT prints "imported"; EXEC prints the block with k * k folded to 25.
        assertTrue(out.contains("\"imported\"\n0\n{\n int k = 5;\n 25;\n}\n"), out);
        // Whatever EVAL >2 prints, the listener goes on to print 4 for 2 + 2.
        assertTrue(out.endsWith("\n4\nbye\n"), out);
    }
}
