/*
 * A breakpoint set at an absolute pc: the opcode it replaced (read by Agent.peekSafely) and, when
 * set, the one thread it is for.
 */
package oracle.aurora.debug;

class BreakpointSet {
  Class clazz;
  int pc;
  int kind;
  int opcode;
  Thread thread = null;

  BreakpointSet(Class clazz, int pc, int kind, int opcode) {
    this.clazz = clazz;
    this.pc = pc;
    this.kind = kind;
    this.opcode = opcode;
  }

  void setThread(Thread t) {
    thread = t;
  }
}
