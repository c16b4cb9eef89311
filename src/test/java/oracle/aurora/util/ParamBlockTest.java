/*
 * Checks that processArguments turns the public fields of a subclass and of its superclass into
 * -name options parsed by field type, and that postProcess has run after a successful parse. It
 * returns false for an underscore-prefixed field, for a missing value and for an unparsable
 * number.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParamBlockTest {

    public static class Base extends ParamBlock {
        public String name = "none";
    }

    public static class Params extends Base {
        public int count;
        public String countDoc = "how many";
        public boolean verbose;
        public double _hidden;
        public boolean checked;
        protected void postProcess() { checked = true; }
    }

    @Test
    void fieldsBecomeOptionsAndUnknownOnesFail() {
        Params p = new Params();
        assertTrue(p.processArguments("Tool", new String[] {
            "-count", "3", "-name", "x", "-verbose", "true"}));
        assertEquals(3, p.count);
        assertEquals("x", p.name);
        assertTrue(p.verbose);
        assertTrue(p.checked);

        // Each failing case uses a fresh Params, so no value from the earlier parse carries over.
        assertFalse(new Params().processArguments("Tool", new String[] {"-_hidden", "1"}));
        assertFalse(new Params().processArguments("Tool", new String[] {"-count"}));
        assertFalse(new Params().processArguments("Tool", new String[] {"-count", "three"}));
    }
}
