package oracle.aurora.util;

/**
 * Objects which implement the AlarmHandler interface receive alarm events.
 */
public
interface AlarmHandler {
 /** 
  * Receive an alarm event.
  * @param a the alarm.
  */
void handleAlarm(Alarm a);
}
