/*
 * Hands one step request to the stepping thread through a single static slot guarded by the class
 * object's monitor: make fills the slot and notifies, get waits until it is filled, then takes and
 * empties it. A request made before the previous one is taken replaces it.
 */
package oracle.aurora.debug;

class StepRequest implements StepConstants {
  static StepRequest instance = null;
  static Class thisClass;

  int granularity;
  int depth;
  Thread thread;

  static {
    try {
      thisClass = Class.forName("oracle.aurora.debug.StepRequest");
    } catch(ClassNotFoundException e) {
      Agent.error("Unable to obtain StepRequest class object");
    }
  }

  public static synchronized StepRequest get() {
    StepRequest ret;

    // Loops so that an ignored interrupt or a wake with the slot still empty waits again.
    while(instance == null) {
      try {
	Agent.message("Awaiting new step request");
	thisClass.wait();
      } catch (InterruptedException e) {
	Agent.message("Step Handler thread ignoring interrupt exception");
      }
    }
    ret = instance;
    instance = null;
    return ret;
  }

  public static synchronized void make(int granularity, int depth,
				       Thread thread) {
    Agent.message("Making new step request");
    instance = new StepRequest(granularity, depth, thread);
    thisClass.notify();
  }
     
  private StepRequest(int granularity, int depth, Thread thread) {
    this.granularity = granularity;
    this.depth = depth;
    this.thread = thread;
  }

}
