/*
 * Runs MonospacedFormater.main with 8, 3, an int and a double under the US locale, capturing
 * standard out. The expected lines align both numbers at the right of one column, with 3.14159
 * printed as 3.142.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class MonospacedFormaterTest {

    @Test
    void numbersLineUp() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        Locale locale = Locale.getDefault();
        // The US locale fixes '.' as the decimal point; the previous default and standard out are
        // restored in finally.
        Locale.setDefault(Locale.US);
        System.setOut(new PrintStream(bytes, true));
        try {
            MonospacedFormater.main(new String[] { "8", "3", "12345", "3.14159" });
        } finally {
            System.setOut(saved);
            Locale.setDefault(locale);
        }
        String nl = System.lineSeparator();
        assertEquals("  formatted  int:    12345" + nl
                     + "formatted double:        3.142" + nl, bytes.toString());
    }
}
