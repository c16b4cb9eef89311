/*
 * Checks that an AlarmManager running on its own daemon thread fires alarms by delay rather than
 * by the order they were scheduled, and that a handler can reschedule the alarm it was given. Each
 * handler call appends the alarm's callback to a shared buffer and notifies the test thread, which
 * waits on that same buffer.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AlarmManagerTest {

    @Test
    void alarmsFireInTimeOrderAndCanBeRescheduled() throws Exception {
        final AlarmManager am = new AlarmManager();
        final StringBuffer fired = new StringBuffer();
        AlarmHandler h = new AlarmHandler() {
            public void handleAlarm(Alarm a) {
                synchronized (fired) {
                    // When b first fires the buffer holds "ab", so b is scheduled once more; its
                    // second firing sees "abb" and stops, which gives the two b's in "abbxc".
                    fired.append(a.getCallback());
                    // rescheduled from its own handler, as AlarmTest does
                    if (a.getCallback().equals("b") && fired.length() < 3)
                        am.schedule(a);
                    fired.notify();
                }
            }
        };
        Thread runner = new Thread(am);
        runner.setDaemon(true);
        runner.start();
        am.schedule(300, h, "c");
        am.schedule(50, h, "b");
        am.schedule(100, h, "x");
        am.schedule(10, h, "a");
        synchronized (fired) {
            long end = System.currentTimeMillis() + 5000;
            while (fired.length() < 5 && System.currentTimeMillis() < end)
                fired.wait(100);
        }
        assertEquals("abbxc", fired.toString());
    }
}
