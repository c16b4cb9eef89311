/*
 * Runs DocumentationTemplate.main on one template and checks the three lines it prints. They are
 * the template as given, the text with each _{...} escape replaced by its parsed expression, and a
 * string concatenation with each expression as an operand.
 */
package oracle.aurora.ncomp.tree.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DocumentationTemplateTest {

    @Test
    void mainParsesTheEscapesIntoExpressions() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            DocumentationTemplate.main(new String[] { "Sum _{a + b * 2} of _{f(x)[0]}" });
        } finally {
            System.setOut(saved);
        }
        String nl = System.lineSeparator();
        // Only a + b * 2 gets parentheses in the concatenation, and empty string literals open and
        // close it.
        assertEquals("Sum _{a + b * 2} of _{f(x)[0]}" + nl + "Sum a + b * 2 of f(x)[0]" + nl
                     + "\"\" + \"Sum \" + (a + b * 2) + \" of \" + f(x)[0] + \"\"" + nl,
                     bytes.toString());
    }
}
