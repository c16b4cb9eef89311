/*
 * The debug agent of a database session, as far as its stepping side uses it: trace messages,
 * the asynchronous event stream to the remote debugger (through server.tools.DebugProxy),
 * suspension and resumption of the debuggee's threads, and the primitives of the database's VM
 * (frames, pcs, single step) as native methods. It runs only in that VM.
 */
package oracle.aurora.debug;

import java.io.DataOutputStream;
import java.io.IOException;

class Agent {
  /** Events for the remote debugger; writers synchronize on it. */
  DataOutputStream asyncOutputStream;

  /** The threads suspendAllThreads suspended last, resumed by resumeLastSuspendedThreads. */
  private ThreadList lastSuspended = null;

  static void message(String s) {
    System.out.println(s);
  }

  static void error(String s) {
    System.err.println(s);
  }

  /** Writes obj as the VM's id for it. */
  void writeObject(Object obj, DataOutputStream out) throws IOException {
    out.writeInt(objectId(obj));
  }

  /** Suspends every thread that is not the debugger's own and remembers them. */
  synchronized void suspendAllThreads() {
    ThreadList list = new ThreadList();
    suspendListOfThreads(list.count, list.threads);
    lastSuspended = list;
  }

  synchronized void resumeLastSuspendedThreads() {
    if(lastSuspended != null) {
      for(int i = 0; i < lastSuspended.count; i++) {
	lastSuspended.threads[i].resume();
      }
      lastSuspended = null;
    }
  }

  /**
   * The opcode at pc as the program has it: where a breakpoint sits, the one it replaced.
   */
  int peekSafely(int pc) {
    BreakpointSet bkpt =
      (BreakpointSet)BreakpointHandler.the_bkptHash.get(new Integer(pc));
    if(bkpt != null) {
      return bkpt.opcode;
    }
    return peek(pc);
  }

  // Primitives of the database's VM.
  static native int peek(int pc);
  static native StackFrame getStackFrame(Thread t, int frame);
  static native Field[] getMethods(Class c);
  static native LineNumber lineno2pc(Class c, int lineno);
  static native int method2pc(Class c, int slot);
  static native int add2pc(int pc, int offset);
  static native int nextpc(int pc, Thread t);
  static native String exceptionStackTrace(Throwable e);
  static native void setSingleStep(Thread t, boolean on);
  static native int objectId(Object obj);
  static native boolean systemThread(Thread t);
  static native void suspendListOfThreads(int count, Thread[] threads);
}
