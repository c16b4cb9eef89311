package oracle.aurora.util.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ListResourceBundle;
import org.junit.jupiter.api.Test;

class MsgTest {

    /** A bundle as genmsg writes one: the English text is the key. */
    public static class Messages extends ListResourceBundle {
        public Object[][] getContents() {
            return new Object[][] {
                {"reading {0}", "lecture de {0}"},
                {"dropjava.help", "Aide de {0}"},
            };
        }
    }

    @Test
    void formatsArgumentsAndPrefersTheBundleEntry() {
        Msg msg = new Msg(Messages.class.getName());
        assertEquals("lecture de A.class", msg.m("reading {0}", "A.class"));
        assertEquals("revoking : execute on A from B",
                     msg.m("revoking : execute on {0} from {1}", "A", "B"));
        assertEquals("Aide de dropjava", msg.k("dropjava.help", "Help", new Object[] {"dropjava"}));
        assertEquals("no key", msg.k("no.such.key", "no key"));

        Msg english = new Msg("no.such.Bundle");
        assertEquals("reading A.class", english.m("reading {0}", "A.class"));
    }
}
