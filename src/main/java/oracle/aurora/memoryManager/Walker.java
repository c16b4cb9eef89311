/*
 * A Java front end to native heap-walking routines. Each static entry point builds a fresh Walker
 * with the given followWeak flag, runs one walk (an object, a class's statics, the entry table,
 * its keys, or the session grovel), and then calls dumpStats. The matching instance methods run
 * the same walk without reporting. This lets a caller run several walks on one Walker, or reuse it
 * through reinitWalker, and call dumpStatistics once at the end.
 */
package oracle.aurora.memoryManager;

public class Walker
{
  /**
   * No Java code here reads or writes this field; only the native methods can use it.
   */
  private Object State;

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Constructor
  //
  ///////////////////////////////////////////////////////////////////////////////
  public Walker(boolean followWeak)
  {
    init(followWeak);
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // ReInitialize a walker state instance
  //
  ///////////////////////////////////////////////////////////////////////////////

  public void reinitWalker(boolean FollowWeak)
  {
    // Calls the same native init as the constructor, so one instance can be reused with a new
    // followWeak setting.
    init(FollowWeak);
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Walk an object
  //
  ///////////////////////////////////////////////////////////////////////////////

  public static void walkObject(Object obj, boolean followWeak)
  {
    Walker w = new Walker(followWeak);
    w.walkObject(obj);
    w.dumpStatistics();
  }

  public void walkObject(Object obj)
  {
    walk(obj);
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Walk a Class
  //
  ///////////////////////////////////////////////////////////////////////////////
  public static void walkClass(Class clazz, boolean followWeak)
  {
    Walker w = new Walker(followWeak);
    w.walkStatics(clazz);
    w.dumpStatistics();
  }

  public void walkClass(Class clazz)
  {
    walkStatics(clazz);
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Walk a session
  //
  ///////////////////////////////////////////////////////////////////////////////
  public static void grovelSession(boolean followWeak)
  {
    Walker w = new Walker(followWeak);
    // grovel is static and receives no reference to w, so w only supplies the init and dumpStats
    // calls around it.
    grovel();
    w.dumpStatistics();
  }

  public void grovelSession()
  {
    // Runs the static grovel, which is not given this instance.
    grovel();
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Walk Session Roots given an explicitly allocated Walker instance
  //
  ///////////////////////////////////////////////////////////////////////////////
  public static void walkSessionRoots(boolean followWeak)
  {
    Walker w = new Walker(followWeak);
    w.walkEntryTable();
    w.dumpStatistics();
  }

  public void walkSessionRoots()
  {
    walkEntryTable();
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Walk Session Keys given an explicitly allocated Walker instance
  //
  ///////////////////////////////////////////////////////////////////////////////
  public static void walkSessionKeys(boolean followWeak)
  {
    Walker w = new Walker(followWeak);
    w.walkEntryKeys();
    w.dumpStatistics();
  }

  public void walkSessionKeys()
  {
    walkEntryKeys();
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Report statistics for an object walk
  //
  ///////////////////////////////////////////////////////////////////////////////

  public void dumpStatistics()
  {
    dumpStats();
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // Native (C) Methods
  //
  ///////////////////////////////////////////////////////////////////////////////

  private native void init(boolean followWeak);
  private native void walk(Object obj);
  private native void clear();
  private native void walkStatics(Class i);
  private native void walkEntryTable();
  private native void walkEntryKeys();
  private static native void grovel();
  private native void dumpStats();
}
