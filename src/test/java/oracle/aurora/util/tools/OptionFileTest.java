package oracle.aurora.util.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import org.junit.jupiter.api.Test;

class OptionFileTest {

    @Test
    void longerPatternsOverrideStarPatternsForTheClassesTheyMatch() throws Exception {
        Options opts = new ToolLogOptions();
        opts.set("-time");
        String text =
            "# options per class\n" +
            "oracle.aurora.util.JarUtil -fileout jar.log -debug\n" +
            "oracle.aurora.* -verbose -fileout all.log\n" +
            "oracle.aurora.util.* -v # more verbose\n";
        opts.setOptionFile(new OptionFile(opts, new ToolLog(), new StringReader(text)));

        Options jar = opts.getOptionsFor("oracle.aurora.util.JarUtil");
        assertEquals("jar.log", jar.getString("-fileout"));
        assertTrue(jar.getBoolean("-debug"));
        assertTrue(jar.getBoolean("-verbose"));
        assertTrue(jar.getBoolean("-time"));

        Options vm = opts.getOptionsFor("oracle.aurora.vm.IdManager");
        assertEquals("all.log", vm.getString("-fileout"));
        assertFalse(vm.getBoolean("-debug"));

        assertSame(opts, opts.getOptionsFor("other.Main"));
        assertNull(opts.getString("-fileout"));
    }
}
