/*
 * Declares static native entry points and integer constants; all work happens in native code and
 * the class holds no instance state.
 */
package oracle.aurora.perf;

final public class OracleBTL {
   final static public int defaultType        = 0;
   final static public int backtraceLogging   = 1;
   final static public int sessionConsing     = 2;
   final static public int callCountdown      = 0;
   static native public boolean initBTL(String user, int type, long toucheskb, boolean all);
   static native public boolean startBTL() ;
   static native public boolean stopBTL() ;
   static native public void terminateBTL() ;
   static native public void internalTest();
   static native public boolean setIntParameter(int id, int val);
   static native public int getIntParameter(int id);
   /**
    * Private, so the class can never be instantiated.
    */
   private OracleBTL(){};
}
