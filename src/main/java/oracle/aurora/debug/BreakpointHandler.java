/*
 * The breakpoint table of the debug agent, keyed by absolute pc. Setting and clearing a
 * breakpoint in the code is done by the database's VM (native methods).
 */
package oracle.aurora.debug;

import java.util.Hashtable;

class BreakpointHandler {
  /** Integer absolute pc -> BreakpointSet. */
  static Hashtable the_bkptHash = new Hashtable();

  /**
   * kind 2 is a temporary run-to breakpoint of the step handler, which passes null as the last
   * argument.
   */
  synchronized void addBreakpoint(Class clazz, int pc, int kind, Object arg) {
    if (the_bkptHash.containsKey(new Integer(pc))) {
      return;
    }
    BreakpointSet bkpt = new BreakpointSet(Agent.peek(pc));
    the_bkptHash.put(new Integer(pc), bkpt);
    setBreakpoint(pc);
  }

  synchronized void deleteBreakpoint(Class clazz, int pc) {
    clrBreakpoint(pc);
    the_bkptHash.remove(new Integer(pc));
  }

  static native void setBreakpoint(int pc);
  static native void clrBreakpoint(int pc);
}
