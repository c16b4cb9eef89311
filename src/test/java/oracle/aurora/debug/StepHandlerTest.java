/*
 * Exercises StepRequest's static request slot and a StepHandler's hand-off of stop events between
 * threads. Timed joins and a polling loop observe whether a thread blocks. The first test shows
 * that make overwrites a request not yet taken, and that get blocks until the next make. The
 * second shows that notifyBreak and notifyException refuse a stop while no step waits, and that
 * notifyBreak accepts one while waitForBreak is blocked.
 */
package oracle.aurora.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// What of the stepping side runs off the database's VM: the request slot and the handing over of
// stop events.
class StepHandlerTest {

    @Test
    void aRequestNotYetTakenIsReplacedAndGetWaitsForTheNext() throws Exception {
        Thread t = Thread.currentThread();
        StepRequest.make(1, 0, t);
        // A second make before any get replaces the first, so get returns granularity 0 and depth
        // 2.
        StepRequest.make(0, 2, t);
        StepRequest r = StepRequest.get();
        assertEquals(0, r.granularity);
        assertEquals(2, r.depth);
        assertSame(t, r.thread);

        final StepRequest[] got = new StepRequest[1];
        Thread taker = new Thread() {
            public void run() {
                got[0] = StepRequest.get();
            }
        };
        taker.start();
        taker.join(300);
        // Still alive after 300 ms shows that get blocks while the slot is empty.
        assertTrue(taker.isAlive());
        // Depth 1 identifies this request as the one the waiting taker receives.
        StepRequest.make(1, 1, t);
        taker.join(5000);
        assertEquals(1, got[0].depth);
    }

    @Test
    void aStopIsTakenOnlyWhileAStepWaitsForIt() throws Exception {
        final StepHandler h = new StepHandler(new Agent(), new BreakpointHandler());
        BreakpointQueue q = new BreakpointQueue();
        q.thread = Thread.currentThread();
        assertFalse(h.notifyBreak(q));
        assertFalse(h.notifyException(q, true));

        // Woken with no request in progress, the waiting step counts as cancelled.
        final Throwable[] ended = new Throwable[1];
        Thread step = new Thread() {
            public void run() {
                try {
                    h.waitForBreak();
                } catch (Throwable e) {
                    ended[0] = e;
                }
            }
        };
        step.start();
        long until = System.currentTimeMillis() + 5000;
        boolean taken = false;
        // Polls because the step thread may not be waiting yet; notifyBreak returns true only once
        // it is, for up to five seconds.
        while (!taken && System.currentTimeMillis() < until) {
            taken = h.notifyBreak(q);
            Thread.sleep(10);
        }
        assertTrue(taken);
        step.join(5000);
        assertTrue(ended[0] instanceof InterruptedException);
        // With the step ended, nothing waits again, so the stop is refused.
        assertFalse(h.notifyBreak(q));
    }
}
