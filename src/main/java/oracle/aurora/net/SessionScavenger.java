/*
 * Decides when a session should end, based on idle time, open linked circuits and listener
 * deadlines, and runs scheduled alarms. At the start of each call beginCall checks the elapsed
 * idle time against the limits, fires ready alarms and tells listeners how long the session was
 * idle. At the end of each call act works out the next timeout pulse and passes it to
 * Presentation. Breaching a limit only sets sessionEndRequested through endSession;
 * processEndSessionRequest, run at several points on both paths, then exits the session. The
 * static configuration helpers act on the shared Presentation.scavenger instance.
 */
package oracle.aurora.net;

import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.memoryManager.Callback;
import oracle.aurora.util.Alarm;
import oracle.aurora.util.AlarmManager;
import oracle.aurora.vm.OracleRuntime;

public final class SessionScavenger implements Callback
{

   public static boolean DEBUG = false;

   /**
    * Seconds without activity before the session ends; a negative value disables this check.
    */
   protected int maxInactivity = -1;
   /**
    * Seconds without an open linked circuit before the session ends; -1 disables it, and 0 ends
    * the session at the first check that finds no circuits.
    */
   protected int maxNoConnections = 0;
   /**
    * When true, neither timeoutSession nor setSessionTimeout applies any limit.
    */
   protected boolean manual = false;
   /**
    * Static and set back to true only by act, so beginCall runs its checks once per call however
    * often it is invoked.
    */
   private static boolean beginningOfCall = true;
   private static int calls = 0;

   /**
    * In centiseconds; setSessionTimeout never sets a pulse below two thirds of it, which is 300.
    */
   private final static int MIN_SESSION_TIMEOUT = 450;


   private boolean sessionEndRequested = false;

   /**
    * Set by beginCall and cleared by act; when it is set at the end of a call, lastActivity is
    * refreshed.
    */
   private boolean sessionHasActivity = false;

   /**
    * Milliseconds since the epoch; while it is 0, no correction is applied to the timeout.
    */
   private long lastActivity = 0;

   protected Vector listeners;

   protected AlarmManager am;

   /**
    * Cleared at the end of every call by act, so the next schedule or handleAlarms starts a new
    * daemon thread.
    */
   protected boolean alarmThreadActive = false;


   SessionScavenger()
   {
   }


   public void endOfCall()
   {
      act(null);
   }


   public void act(Object ignored)
   {


      // A request left from the previous phase exits before the timeout is recomputed.
      processEndSessionRequest();


      alarmThreadActive = false;

      setSessionTimeout();

      // setSessionTimeout may have requested the end when the remaining time reached zero.
      processEndSessionRequest();

      beginningOfCall = true;

      sessionHasActivity = false;
   }

   protected void activateAlarmThread()
   {
      // Runs the AlarmManager on a daemon thread, so that thread alone does not keep the JVM
      // running.
      Thread alarmThread = new Thread(am);
      alarmThread.setDaemon(true);
      alarmThread.start();

      alarmThreadActive = true;
   }

   public void addListener(SessionScavengerListener l)
   {
      // Created lazily; removeListener drops it again when it empties, so null means no listeners.
      if (listeners == null) listeners = new Vector();

      listeners.add(l);
   }


   void beginCall(boolean active)
   {

      if (!beginningOfCall) return;
      beginningOfCall = false;
      ++calls;

      sessionHasActivity = sessionHasActivity || active;

      if (DEBUG)
         System.out.println("Call #" + calls);



      processEndSessionRequest();

      // Gets the milliseconds since lastActivity, or 0 on the first call, and may request the
      // session end.
      long inactiveInterval = timeoutSession(active);

      handleAlarms(true);

      if (listeners != null)
      {
         Enumeration e = listeners.elements();

         while (e.hasMoreElements())
         {
            SessionScavengerListener l =
               (SessionScavengerListener) e.nextElement();

            // Each listener receives that elapsed time in milliseconds.
            l.inactive(inactiveInterval);
         }
      }

      // Exits if the timeout check or a listener requested the end.
      processEndSessionRequest();
   }

   /**
    * Returns the number of calls begun in this session.
    **/
   public static int calls()
   {
      return calls;
   }


   public static void end_session_upon_no_connections()
   {
      // Automatic ending with no inactivity limit and a zero no-connections limit, so a later
      // check that finds no linked circuits ends the session.
      Presentation.scavenger.setManualSessionEnd(false);
      Presentation.scavenger.setMaxInactivityInterval(-1);
      Presentation.scavenger.setMaxNoConnectionsInterval(0);
   }


   public boolean endSession()
   {
      // Only a true answer records the request; a false one leaves any earlier request in place,
      // and that flag is what is returned.
      if (OracleRuntime.prepareToEndSession())
      {
         sessionEndRequested = true;
      }
      else
      {
         if (DEBUG)
            System.out.println("Prepare to end session returned false");
      }

      return sessionEndRequested;
   }


   public boolean getManualSessionEnd()
   {
      return manual;
   }


   public int getMaxInactivityInterval()
   {
      return maxInactivity;
   }


   public int getMaxNoConnectionsInterval()
   {
      return maxNoConnections;
   }


   /**
    * Fires all ready alarms; when asked, starts the alarm thread if
    * alarms remain pending.
    **/
   private void handleAlarms(boolean handleOnly)
   {
      if (am == null) return;

      if (DEBUG)
         System.out.println("Handling ready alarms");

      // Drains each alarm that is ready now, firing it on the calling thread.
      Alarm alarm = am.getNextActiveAlarm();

      while (true)
      {
         if (alarm == null)
         {
            // Alarms that are still waiting are left to a background thread.
            if (handleOnly && !am.isEmpty())
            {
               if (DEBUG)
                  System.out.println("Starting AlarmManager Thread");
               activateAlarmThread();
            }

            return;
         }
         else
         {
            alarm.fire();
         }

         alarm = am.getNextActiveAlarm();
      }

   }


   private void processEndSessionRequest()
   {
      if (sessionEndRequested)
      {
         if (DEBUG)
            System.out.println("Session end requested, " +
                               "really exiting the session");

         OracleRuntime.exitSession(0);
      }
   }


   public void removeListener(SessionScavengerListener l)
   {
      if (listeners == null) return;

      listeners.removeElement(l);

      // Keeps null meaning no listeners, which each loop over listeners checks.
      if (listeners.size() == 0) listeners = null;
   }


   /**
    * Synchronized so concurrent callers create only one manager; the thread is started before the
    * alarm is queued.
    */
   public synchronized void schedule(Alarm alarm)
   {
      if (am == null) am = new AlarmManager();

      if (!alarmThreadActive) activateAlarmThread();

      am.schedule(alarm);
   }


   public void setManualSessionEnd(boolean manual)
   {
      this.manual = manual;
   }


   /**
    * Set maximum inactivity interval.
    **/
   public void setMaxInactivityInterval(int seconds)
   {
      maxInactivity = seconds;
   }


   /**
    * Set maximum no connections interval.
    **/
   public void setMaxNoConnectionsInterval(int seconds)
   {
      maxNoConnections = seconds;
   }


   private void setSessionTimeout()
   {
      if (manual) return;

      // Refreshing lastActivity here brings the correction below close to zero after an active
      // call.
      if (sessionHasActivity)
         lastActivity = System.currentTimeMillis();

      int openCircuits = Presentation.openLinkedCircuits();

      if (DEBUG)
      {
         System.out.println("Set Session Timeout Logic");
         System.out.println("    sessionHasActivity: " + sessionHasActivity);
         System.out.println("    lastActivity: " + lastActivity);
         System.out.println("    open circuits: " + openCircuits);
         System.out.println("    maxInactivity: " + maxInactivity);
         System.out.println("    maxNoConnections: " + maxNoConnections);
      }


      int globalTimeout = maxInactivity;

      // With no open circuits the no-connections limit also applies, and the smaller of it and the
      // inactivity limit is used.
      if (openCircuits == 0 && maxNoConnections != -1)
         if (globalTimeout == -1)
            globalTimeout = maxNoConnections;
         else
            globalTimeout = Math.min(maxNoConnections, globalTimeout);

      if (DEBUG)
      {
         System.out.println("    global timeout: " + globalTimeout);
      }



      // Stays -1 when no listener gives a deadline; otherwise it holds the smallest deadline
      // returned.
      long lifecycleTimeout = -1;
      long currentTime = System.currentTimeMillis();

      if (listeners != null)
      {
         Enumeration e = listeners.elements();

         while (e.hasMoreElements())
         {
            SessionScavengerListener l =
               (SessionScavengerListener) e.nextElement();

            long timeoutInterval = l.timeoutInterval(currentTime);

            if (timeoutInterval != -1)
               if (lifecycleTimeout == -1)
                  lifecycleTimeout = timeoutInterval;
               else
                  lifecycleTimeout =
                     Math.min(lifecycleTimeout, timeoutInterval);
         }
      }

      if (DEBUG)
      {
         System.out.println("    lifecycle timeout: " + lifecycleTimeout);
      }

      long timeout = -1;

      if (globalTimeout < 0)
      {
         if (DEBUG)
            System.out.println("    No Global Timeouts");

         if (lifecycleTimeout < 0)
         {
            if (DEBUG)
               System.out.println("    No Lifecycle Timeouts");

            return;
         }
         else
         {
            timeout = lifecycleTimeout;
         }
      }
      else
      {
         if (lifecycleTimeout >= 0)
         {
            // When both kinds of limit exist the larger wins, so a listener deadline can extend
            // the global limit but cannot shorten it.
            timeout = Math.max(globalTimeout, lifecycleTimeout);
         }
         else
         {
            timeout = globalTimeout;
         }
      }

      // Seconds to centiseconds; for example, 60 becomes 6000.
      timeout *= 100;

      if (lastActivity > 0)
      {
         // Elapsed milliseconds divided by 10 gives centiseconds; 20 s idle gives 2000, which
         // leaves 4000 of a 6000 pulse.
         long correction = (System.currentTimeMillis() - lastActivity) / 10;
         timeout -= correction;

         if (DEBUG)
            System.out.println("    Timeout correction: " +
                               correction +
                               " centiseconds");
      }

      // The limit has already passed, so the end is requested instead of setting a pulse.
      if (timeout <= 0)
      {
         if (DEBUG)
            System.out.println("    Exiting session because timeout is zero");

         endSession();

         return;
      }

      // Floors the pulse at 300 centiseconds (450*2/3); a remaining 100 becomes 300.
      timeout = Math.max(timeout, MIN_SESSION_TIMEOUT*2/3);

      if (DEBUG)
         System.out.println("    Setting Timeout Pulse to: " +
                            timeout +
                            " centiseconds");

      Presentation.setSessionTimeout((int) timeout);

      return;
   }


   /**
    * Ends the session once no client has been connected for the given
    * number of seconds.
    **/
   public static void timeoutSession(int seconds)
   {
      // Automatic ending that depends only on having no connections, after the given number of
      // seconds.
      Presentation.scavenger.setManualSessionEnd(false);
      Presentation.scavenger.setMaxInactivityInterval(-1);
      Presentation.scavenger.setMaxNoConnectionsInterval(seconds);
   }


   /**
    * Called at the beginning of a call. It will decide whether it is
    * time to end (and thus cleanup) the session. This is chosen when
    * either:
    *
    * 1. There is no activity for more than the maximun time interval.
    * 2. The maximum interval of no linked clients is exceeded.
    *
    * Returns the time elapsed since the last activity.
    **/
   private long timeoutSession(boolean hasActivity)
   {
      // On the first call there is no earlier activity to measure against.
      if (calls == 1) return 0;

      int openCircuits = Presentation.openLinkedCircuits();

      long currentTime = System.currentTimeMillis();
      long delta = currentTime - lastActivity;


      if (DEBUG)
      {
         System.out.println("Timeout Session Logic");
         System.out.println("    hasActivity: " + hasActivity);
         System.out.println("    open circuits: " + openCircuits);
         System.out.println("    currentTime:  " + currentTime);
         System.out.println("    lastActivity: " + lastActivity);
         System.out.println("    delta:  " + delta);
         System.out.println("    maxInactivity: " + maxInactivity);
         System.out.println("    maxNoConnections: " + maxNoConnections);
      }

      // end session logic

      if (!hasActivity && !manual)
      {
         // Limits are in seconds while delta is in milliseconds, hence the factor of 1000; a 30 s
         // limit ends the session at a delta of 30000.
         if (maxInactivity >= 0 && delta >= (maxInactivity * 1000))
         {
            if (DEBUG)
               System.out.println("Session timed out due to inactivity");

            endSession();

            return delta;
         }

         // Applies only while no linked circuit is open.
         if (openCircuits == 0 &&
             maxNoConnections >= 0 &&
             delta >= (maxNoConnections * 1000))
         {
            if (DEBUG)
               System.out.println("    Session timed out due to " +
                                  "no connections");

            endSession();

            return delta;
         }

         if (DEBUG)
         {
            System.out.println("Early timeout/late data");
            System.out.println("    currentTime:  " + currentTime);
            System.out.println("    lastActivity: " + lastActivity);
            System.out.println("    delta:  " + delta);
         }
      }

      // Returned whether or not a limit was hit, including when activity or manual mode skipped
      // the checks.
      return delta;
   }


   /**
    * This method sets the maximum no connection session timeout to
    * the maximum of the value passed in and the current setting.
    **/
   public static void timeoutSessionMax(int seconds)
   {
      Presentation.scavenger.setManualSessionEnd(false);
      Presentation.scavenger.setMaxInactivityInterval(-1);

      // For example, a current value of 600 and an argument of 300 keep 600; this method can only
      // raise the limit.
      int current = Presentation.scavenger.getMaxNoConnectionsInterval();

      Presentation.scavenger.setMaxNoConnectionsInterval(Math.max(seconds,
                                                                  current));
   }
}
