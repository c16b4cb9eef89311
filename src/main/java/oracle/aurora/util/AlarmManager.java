package oracle.aurora.util;

/**
 * An AlarmManager maintains a list of current alarms. When an alarm time
 * is reached, the Alarm receives an event. This event generally causes the
 * alarm to be removed from the AlarmManager's internal list. Future alarm
 * events for the alarm must be scheduled.
 * <p>
 * The method AlarmManager.run() simply enters an infinite event loop
 * that handles alarm events. Clients of a AlarmManager are free to
 * dedicate a separate thread to alarm handling by creating a new thread
 * with the AlarmManager as the target.
 */
public
class AlarmManager implements Runnable {
  private Alarm alarms;

/** 
 * Cancel the given alarm.  The alarm is effectively removed from
 * the AlarmManager's list. It may be rescheduled with another call to
 * schedule if desired.
 * @param alarm The alarm.
 */
public synchronized
void cancel(Alarm alarm) {
  // Unlinks only the first node identical to alarm; an alarm not on the list leaves the list
  // unchanged.
  Alarm curr = alarms;
  if (alarm == curr) {
    // Removing the head changes the earliest due time, so a thread waiting on it must recompute
    // its wait.
    alarms = curr.next;
    notify();
  } else if (curr != null) {
    Alarm next;
    while ((next = curr.next) != null)
      if (alarm == next) break;
      else curr = next;
    // next is null only when the loop ran off the end without a match, so nothing is unlinked
    // then.
    if (next != null) curr.next = next.next;
  }
}

public synchronized
void cancelAll() {
  // Wakes the runner so it stops waiting on a deadline that no longer exists.
  alarms = null;
  notify();
}

/**
 * Get the next active alarm, if there is no current alarm or the
 * next alarm is not yet due return null. This function is
 * non-blocking.
 * @return the next active alarm, or null if no alarm is due.
 */
public synchronized
Alarm getNextActiveAlarm() {
  if (alarms == null) return null;
  // The difference is compared rather than the raw times, so a head due exactly now counts as due.
  if ((alarms.time - System.currentTimeMillis()) > 0) return null;
  Alarm a = alarms;
  alarms = alarms.next;
  return a;
}

/**
 * Get the next active alarm. Block until an alarm fires.
 * @return the next active alarm.
 */
private synchronized
Alarm getNextAlarm() {
  for (;;) {
    if (alarms == null) {
      // With an empty list this waits until schedule, cancel or cancelAll notifies; an interrupt
      // just repeats the loop.
      try { wait(); } catch (InterruptedException exc) {  }
    } else {
      long time = alarms.time - System.currentTimeMillis();
      if (time <= 0) {
        Alarm a = alarms;
        alarms = alarms.next;
        return a;
      }
      // Wakes at the head's due time, or earlier if an earlier alarm is scheduled and notifies.
      // Because of the loop, an early wake only re-reads the head.
      try { wait(time); } catch (InterruptedException exc) {  }
    }
  }
}

/**
 * Get the alarm time of the next active event, or 0 if no
 * active event is pending.
 * @return the time of the next active alarm.
 */
public synchronized
long getNextAlarmTime() {
  // 0 doubles as the "empty" marker, so an alarm scheduled at time 0 cannot be told apart from an
  // empty list.
  if (alarms == null) return 0;
  return alarms.time;
}

/**
 * Test if the active list is empty. If the list is empty a newly
 * scheduled alarm will be the next firing alarm.
 * @return true if there are no pending alarms.
 */
public synchronized
boolean isEmpty() { return alarms == null; }

/**
 * Infinite loop handling alarm events as they occur.
 */
public 
void run() {
  // getNextAlarm never returns null, so this loop never ends, and a handler that throws ends the
  // thread.
  Alarm nextAlarm;
  while ((nextAlarm = getNextAlarm()) != null)
    nextAlarm.fire();
}

/**
 * Schedule an alarm for delta milliseconds in the future, call
 * handler on alarm time.
 * @param delta time delay in milliseconds.
 * @param handler the Alarm callback.
 */
public 
void schedule(long delta, AlarmHandler handler)
 { schedule(new Alarm(System.currentTimeMillis() + delta, handler)); }

/**
 * Schedule an alarm for delta milliseconds in the future, calling
 * handler with the supplied data.
 * @param delta time delay in milliseconds.
 * @param handler the Alarm callback.
 * @param data arbitrary data gets passed back to handler.
 */
public 
void schedule(long delta, AlarmHandler handler, Object data) {
  schedule(new Alarm(System.currentTimeMillis() + delta, handler, data));
}

/**
 * Schedule an alarm.
 * Uses the time field of the supplied alarm to perform scheduling.
 * @param alarm the alarm to schedule.
 */
public synchronized
void schedule(Alarm alarm) {
  // Keeps the list sorted ascending by time. An alarm whose time equals existing ones goes after
  // them, so equal times fire in scheduling order.
  Alarm curr = alarms;
  if (curr == null || alarm.time < curr.time) {
    alarm.next = curr;
    alarms = alarm;
    // Only a new head needs a notify; an insert further down does not change the waiter's
    // deadline.
    notify();
  } else {
    Alarm next;
    // Scheduling an alarm that is already on the list links it twice and can form a cycle; cancel
    // it first.
    while ((next = curr.next) != null) {
      if (alarm.time < next.time) break;
      curr = next;
    }
    curr.next = alarm;
    alarm.next = next;
  }
}

}
