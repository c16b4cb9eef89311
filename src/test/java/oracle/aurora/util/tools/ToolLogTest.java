package oracle.aurora.util.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.jupiter.api.Test;

class ToolLogTest {

    @Test
    void timedLinesCarryTheElapsedTimeOnceAndVerbosityFiltersMessages() {
        ToolLogOptions opts = new ToolLogOptions();
        opts.set("-time");
        StringWriter out = new StringWriter();
        ToolLog log = new ToolLog(opts);
        log.setWriter(new PrintWriter(out));
        log.msg("hidden without -verbose");
        log.err("first\nsecond");
        log.err("third");
        String nl = System.lineSeparator();
        assertTrue(out.toString().matches(
            "\\[[0-9.]+ sec, [0-9.]+ sec\\] first\n\\[[0-9.]+ sec, [0-9.]+ sec\\] second" + nl
            + "\\[[0-9.]+ sec, [0-9.]+ sec\\] third" + nl),
            out.toString());
    }
}
