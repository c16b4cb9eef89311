/*
 * Runs an AlarmManager thread with one alarm that prints the time, then reschedules itself five
 * seconds later.
 */
package oracle.aurora.util;

import java.util.Date;

/**
 * Simple AlarmManager test.
 */
public
class AlarmTest implements AlarmHandler {
  AlarmManager am = new AlarmManager();

AlarmTest() {
  new Thread(am).start();
  Alarm a = new Alarm(this);
  a.setTimeFromNow(5000);
  am.schedule(a);
}

public 
void handleAlarm(Alarm alarm) {
  long time = System.currentTimeMillis();
  System.out.println("Wake up! " + new Date(time).toString());
  // Reusing the fired alarm works because the manager unlinked it before firing.
  alarm.setTimeFromNow(5000);
  am.schedule(alarm);
}

public static
void main (String[] args) { new AlarmTest(); }

}
