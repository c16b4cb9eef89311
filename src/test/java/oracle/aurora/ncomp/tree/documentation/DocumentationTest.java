/*
 * Runs Documentation.main on one argument and checks its output. The text is printed twice, with
 * '|' turned into a line break and '-' into a space, then comes the constructor call that rebuilds
 * it, with the break written as \n.
 */
package oracle.aurora.ncomp.tree.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DocumentationTest {

    @Test
    void mainPrintsTheTextAndItsConstructor() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            Documentation.main(new String[] { "Two-lines|of-text." });
        } finally {
            System.setOut(saved);
        }
        String nl = System.lineSeparator();
        assertEquals("Two lines" + nl + "of text." + nl + "Two lines" + nl + "of text." + nl
                     + "new Documentation(\"Two lines\\nof text.\")" + nl, bytes.toString());
    }
}
