/*
 * A frame of a thread's stack as the database's VM fills it (Agent.getStackFrame); pc is relative
 * to its method, pcAbsolute is the address.
 */
package oracle.aurora.debug;

class StackFrame {
  String className;
  Class clazz;
  String methodName;
  String methodSignature;
  int lineno;
  int pc;
  int pcAbsolute;
}
