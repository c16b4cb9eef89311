/*
 * A breakpoint set at an absolute pc: the opcode it replaced (read by Agent.peekSafely) and, when
 * set, the one thread it is for.
 */
package oracle.aurora.debug;

class BreakpointSet {
  int opcode;
  Thread thread = null;

  BreakpointSet(int opcode) {
    this.opcode = opcode;
  }

  void setThread(Thread t) {
    thread = t;
  }
}
