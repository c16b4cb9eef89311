/*
 * Feeds a small config file to MakeNcompHeaderFile.main and compares the C header it prints;
 * System.out is swapped for a byte buffer during the call and put back in finally, so later output
 * is unaffected.
 */
package oracle.aurora.ncomp.jvmc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MakeNcompHeaderFileTest {

    @Test
    void configFileBecomesHeader(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("ncomp.cfg");
        // Each line shows one rule: a JTC_DEF_ line is trimmed and its prefix becomes "#define ",
        // so "JTC_DEF_ JTC_GC 1" yields "#define  JTC_GC 1" with two spaces. The blank line yields
        // nothing, the JTC_DEFCPP line becomes an #include, and the comment line is copied as it
        // is.
        Files.writeString(config,
            "JTC_DEF_ JTC_GC 1\n"
            + "\n"
            + "   JTC_DEF_ JTC_SLOTS 16  \n"
            + "JTC_DEFCPP:include:<stdio.h>\n"
            + "/* plain line */\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            MakeNcompHeaderFile.main(new String[] { config.toString(), "JTC_DEF_" });
        } finally {
            System.setOut(saved);
        }
        // main writes with println, so the expected lines end with the platform separator, not a
        // bare \n.
        String nl = System.lineSeparator();
        assertEquals("#ifndef JTC_RUTIME_H" + nl
                     + "#define JTC_RUTIME_H" + nl
                     + "#define  JTC_GC 1" + nl
                     + "#define  JTC_SLOTS 16" + nl
                     + "#include <stdio.h>" + nl
                     + "/* plain line */" + nl
                     + "#endif " + nl,
                     bytes.toString());
    }
}
