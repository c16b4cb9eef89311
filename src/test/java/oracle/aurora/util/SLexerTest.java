/*
 * Lexes a small S-expression containing a line comment, using a predicate that accepts letters,
 * digits and '_' as identifier characters. Tokens are collected until tt_eof; the text from ';' to
 * the line end is skipped, and the number 2 comes back as an identifier.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import org.junit.jupiter.api.Test;

class SLexerTest {

    @Test
    void scansParensAndIdentifiersAndSkipsComments() throws Exception {
        String nl = System.getProperty("line.separator");
        SLexer lexer = new SLexer(new StringReader("(define x ; a comment" + nl + " (y_1 2))"),
                                  c -> Character.isLetterOrDigit(c) || c == '_');
        StringBuilder seen = new StringBuilder();
        int t;
        // Only three kinds of token are expected, so anything that is neither an identifier nor
        // '(' is printed as ')'.
        while ((t = lexer.lexan()) != SLexer.tt_eof) {
            seen.append(t == SLexer.tt_ident ? lexer.ident() : t == SLexer.tt_leftParen ? "(" : ")");
            seen.append(' ');
        }
        assertEquals("( define x ( y_1 2 ) ) ", seen.toString());
    }
}
