/*
 * A stop event as the database's VM fills it: the thread, its absolute pc and, for an exception,
 * the exception and the pc of its handler (0 when uncaught).
 */
package oracle.aurora.debug;

class BreakpointQueue implements Cloneable {
  Thread thread;
  int pc;
  int catch_pc;
  Throwable exception;

  public Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
