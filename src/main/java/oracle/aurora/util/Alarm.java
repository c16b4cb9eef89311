package oracle.aurora.util;

/**
 * An Alarm represents a single,
 * timed alarm event. At the appointed time, an Alarm calls its handler's
 * handleAlarm(this) method. After this call, the alarm is guranteed
 * to have been discarded from the AlarmManager's list of current alarms.
 * However if the alarm instance is still referenced from another live
 * object the Alarm may be reactivated for another alarm event at a
 * different time.
 * <p>
 * An alarm also provides an optional <em>callback</em> value which may
 * be used by the handleAlarm function of the target handler. The
 * callback value is set in the alarm constructor and never modified.
 */

public
class Alarm {
  /**
   * Absolute time in milliseconds; AlarmManager keeps its list sorted ascending on this field.
   */
  protected long time;
  /**
   * Never checked for null here, so fire() throws if an alarm built with a null handler is
   * scheduled.
   */
  protected AlarmHandler handler;

  /**
   * An arbitrary piece of data passed back to handler at alarm time.
   * Similar to X-Windows "closures".
   */
  Object callback;

  /**
   * Link to next alarm on list.
   */
  Alarm next;

/**
 * Construct a alarm with the specified alarm time and alarm handler.
 * The default callback value is null.
 * @param time the alarm time in millisecond clock ticks.
 * @param h the handler to receive the alarm event.
 */
public Alarm(long time, AlarmHandler h) { this (time, h, null); }

/**
 * Construct a alarm with the specified alarm time, alarm handler,
 * and callback value. The default callback value is null.
 * @param time the alarm time in millisecond clock ticks.
 * @param h the handler to receive the alarm event.
 * @param cb an arbitrary piece of data (e.g. a Vector) to be passed
 * back to handler at alarm time.
 */
public Alarm(long time, AlarmHandler h, Object cb)
  { this.time = time; handler = h; callback = cb; }

/**
 * Construct an alarm with the specified handler.
 * @param h the handler to receive the alarm event.
 * <p>
 * Setting the alarm time is an independent operation.
 */
public Alarm(AlarmHandler h) { handler = h; }

/**
 * Fire this alarm. Generally only called by the AlarmManager.
 * It is public only for convenience.
 */
public void fire() { handler.handleAlarm(this); }

/**
 * Obtain the current callback value.
 * @return the current callback value.
 */
public Object getCallback() { return callback; }

/**
 * Obtain the current alarm time.
 * @return the absolute time fire() will be called, measured in
 * milliseconds since the epoc.
 */
public long getTime() { return time; }

/**
 * Set the alarm time. This operation must be performed before calling
 * AlarmManager.schedule().
 * @param time the absolute time fire() will be called, measured in
 * milliseconds since the epoc.
 */
public void setTime(long time) { this.time = time; }

/**
 * Set the alarm time to be delta milliseconds from now.
 * This operation must be performed before calling
 * AlarmManager.schedule().
 */
public void setTimeFromNow(long delta)
  { this.time = System.currentTimeMillis() + delta; }

}
