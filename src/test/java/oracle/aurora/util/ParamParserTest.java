/*
 * Checks parseArgs: single-quoted words join into one double-quoted argument, -D definitions move
 * right after the command, and -addclasspath appends its entry to -classpath with the platform
 * separator.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import org.junit.jupiter.api.Test;

class ParamParserTest {

    @Test
    void joinsQuotedWordsMergesClasspathsAndPutsDefinesFirst() {
        String[] parsed = new ParamParser().parseArgs(new String[] {
            "cmd", "'hello", "world'", "-Dx=1", "-classpath", "a", "-addclasspath", "b"});
        assertArrayEquals(new String[] {
            "cmd", "-Dx=1", "\"helloworld\"", "-classpath", "a" + File.pathSeparator + "b"}, parsed);
    }
}
