/*
 * Checks that names switched on through TracerManager before a Tracer exists make that Tracer
 * start out tracing, that only a tracing Tracer passes trace calls on to its observers, and that
 * switching a name off notifies observers with the Tracer itself.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class TracerTest {

    @Test
    void namesSwitchedOnBeforehandStartOnAndTracesReachObservers() {
        // The names are separated by whitespace, here two spaces, and tracertest.other never gets
        // a Tracer.
        TracerManager.setTracing("tracertest.on  tracertest.other", true);
        Tracer on = new Tracer("tracertest.on");
        Tracer off = new Tracer("tracertest.off");
        assertTrue(on.isTracing());
        assertFalse(off.isTracing());
        assertTrue(TracerManager.isTracing("tracertest.on"));

        Vector seen = new Vector();
        on.addObserver((o, arg) -> seen.addElement(arg));
        off.addObserver((o, arg) -> seen.addElement(arg));
        on.trace("first");
        off.trace("dropped");
        assertEquals(1, seen.size());
        // An observer receives an Object[] holding the message and a null second entry.
        assertArrayEquals(new Object[] {"first", null}, (Object[]) seen.elementAt(0));

        TracerManager.setTracing("tracertest.on", false);
        assertFalse(on.isTracing());
        // Switching tracing off notifies the observers with the Tracer itself as the argument.
        assertEquals(on, seen.lastElement());
    }
}
