/*
 * Provides reflection and runtime helpers, some of them backed by native methods: reading a field
 * without access checks, listing loaded classes, estimating object sizes, and picking the most
 * specific public method for a name and argument types. Before any native entry point runs,
 * canLoad makes one attempt to load the native library and records the outcome in libstat. Method
 * choice rests on compareTypes, which _compareMethods applies to declaring classes and then to
 * parameters. getMaximallySpecificMethod keeps a linked list of the candidates that no other
 * candidate beats. The byte-array overload puts a cache of MCacheEntry results in front of it.
 */
package oracle.aurora.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;
import java.util.Properties;

import oracle.aurora.security.JServerPermission;

public class
JRIExtensions
{
  /**
   * States of libstat: not yet tried, library available, load failed.
   */
  protected final static int libstatUnknown = 0;
  protected final static int libstatOk      = 1;
  protected final static int libstatBad     = 2;
  
  protected static int libstat = libstatUnknown;
  
  /**
   * Runs load only while the status is still unknown, so a failed load stays failed and later
   * calls return false without retrying.
   */
  public final static boolean canLoad() {
    if (libstat == libstatUnknown) 
      load();
    return libstat == libstatOk;
  }
  
  protected static void load() {
    // Under AuroraRuntimeExtensions the status becomes ok without calling System.loadLibrary.
    if (RuntimeExtensions.getExtensions() instanceof AuroraRuntimeExtensions) {
      libstat = libstatOk;
    } else {
      try {
        System.loadLibrary(libName);
        libstat = libstatOk;
      } catch (UnsatisfiedLinkError e) {
        libstat = libstatBad;
      }
    }
  }

  private static ReflectPermission reflectPermission;

  /**
   * When a security manager is installed, the caller must hold suppressAccessChecks, because the
   * native read bypasses Java access rules; a denied check throws before anything is read.
   */
  public static Object getField(Object obj, Field fld) {
    if (reflectPermission == null) {
      reflectPermission = new ReflectPermission("suppressAccessChecks");
    }
    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      sm.checkPermission(reflectPermission);
    }
    // Called so that a load attempt happens before the native call; its boolean result is not
    // consulted here.
    canLoad();
    return _getField(obj, fld);
  }
  protected static native Object _getField(Object obj, Field fld);

  /**
   * Each call on its own passes the JServerPermission check, and so does each getLoadedClass call.
   */
  public static int getNLoadedClasses() {
    JServerPermission.check("JRIExtensions");
    canLoad();
    return _getNLoadedClasses();
  }
  protected static native int _getNLoadedClasses();
  
  public static Class getLoadedClass(int idx) {
    JServerPermission.check("JRIExtensions");
    canLoad();
    return _getLoadedClass(idx);
  }
  protected static native Class _getLoadedClass(int idx);
  
  /**
   * Takes the count once, then fetches indices 0 to count-1, so every element costs its own
   * permission check and native call.
   */
  public static Class[] getLoadedClasses() {
    Class[] results;
    
    results = new Class[getNLoadedClasses()];
    for (int i = 0; i < results.length; i++) 
      results[i] = getLoadedClass(i);
    return results;
  }

  /**
   * For example, int.class yields ext.intSize, while String.class or int[].class yield
   * ext.referenceSize, because arrays and objects are held by reference.
   */
  public static int getFieldSize(Class cls) {
    RuntimeExtensions ext = RuntimeExtensions.getExtensions();

    if (cls.isArray() || !cls.isPrimitive()) 
      return ext.referenceSize;
    if (cls == java.lang.Byte.TYPE)        
      return ext.byteSize;
    if (cls == java.lang.Boolean.TYPE)     
      return ext.booleanSize;
    if (cls == java.lang.Short.TYPE)       
      return ext.shortSize;
    if (cls == java.lang.Character.TYPE)   
      return ext.charSize;
    if (cls == java.lang.Integer.TYPE)     
      return ext.intSize;
    if (cls == java.lang.Long.TYPE)        
      return ext.longSize;
    if (cls == java.lang.Float.TYPE)       
      return ext.floatSize;
    if (cls == java.lang.Double.TYPE)      
      return ext.doubleSize;
    // Reached for void.class, the only primitive type without a listed size.
    throw new RuntimeException("class: " + cls.toString() + " is not handled");
  }

  /**
   * For example, if intSize were 4, an int[10] would give 40 plus arrayTypeOverhead; non-array
   * objects take instSize from ClassDescription.
   */
  public static int getObjectSize(Object obj) {
    Class cls;
    
    cls = obj.getClass();
    if (!cls.isArray()) {
      ClassDescription desc = ClassDescription.describe(cls);
      return desc.instSize;
    } else {
      return 
        getFieldSize(cls.getComponentType())*getArrayLength(obj) + 
        RuntimeExtensions.getExtensions().arrayTypeOverhead;
    }
  }

  public static int getArrayLength(Object obj) {
    Class cls = obj.getClass();
    if (!cls.isArray()) 
      throw new RuntimeException(obj.toString() + " is not an array");
    Class ccls = cls.getComponentType();
    // Any array of references, including nested arrays, can be cast to Object[], so this one
    // branch covers them all.
    if (!ccls.isPrimitive()) 
      return ((Object[])obj).length;
    if (ccls == java.lang.Byte.TYPE)
      return ((byte[])obj).length;
    if (ccls == java.lang.Boolean.TYPE)
      return ((boolean[])obj).length;
    if (ccls == java.lang.Short.TYPE)
      return ((short[])obj).length;
    if (ccls == java.lang.Character.TYPE)
      return ((char[])obj).length;
    if (ccls == java.lang.Integer.TYPE)
      return ((int[])obj).length;
    if (ccls == java.lang.Float.TYPE)
      return ((float[])obj).length;
    if (ccls == java.lang.Long.TYPE)
      return ((long[])obj).length;
    if (ccls == java.lang.Double.TYPE)
      return ((double[])obj).length;
    throw new 
      RuntimeException("Unhandled array primitive component type: " + 
                       ccls.toString());
  }
  

  /**
   * Results of compareTypes and compareMethods: less than means more specific, greater than means
   * more general.
   */
  public final static int tgenLessThan     = 0;
  public final static int tgenGreaterThan  = 1;
  public final static int tgenEqualTo      = 2;
  public final static int tgenIncomparable = 3;
  
  /**
   * Indexed by the tgen constants, e.g. tgenNames[tgenEqualTo] is "tgenEqualTo".
   */
  public static String[] tgenNames = {
    "tgenLessThan", "tgenGreaterThan", "tgenEqualTo", "tgenIncomparable"
  };
  
  /**
   * Follows Java primitive widening: (char, int) is true, but (char, short) and (short, char) are
   * false; boolean, double and reference types never widen.
   */
  public static boolean
  wideningPrimitiveConvertable(Class cls1, Class cls2) 
  {
    if (cls1 == java.lang.Byte.TYPE) {
      return 
        cls2 == java.lang.Short.TYPE || cls2 == java.lang.Integer.TYPE || 
          cls2 == java.lang.Long.TYPE || cls2 == java.lang.Float.TYPE || 
            cls2 == java.lang.Double.TYPE;
    } else if (cls1 == java.lang.Short.TYPE || cls1 == java.lang.Character.TYPE) {
      return 
        cls2 == java.lang.Integer.TYPE || cls2 == java.lang.Long.TYPE || 
          cls2 == java.lang.Float.TYPE || cls2 == java.lang.Double.TYPE;
    } else if (cls1 == java.lang.Integer.TYPE) { 
      return 
        cls2 == java.lang.Long.TYPE || cls2 == java.lang.Float.TYPE || 
          cls2 == java.lang.Double.TYPE;
    } else if (cls1 == java.lang.Long.TYPE) {
      return cls2 == java.lang.Float.TYPE || cls2 == java.lang.Double.TYPE;
    } else if (cls1 == java.lang.Float.TYPE) {
      return cls2 == java.lang.Double.TYPE;
    } else {
      return false;
    }
  }
    
  /**
   * Identical types are equal. Two primitives follow widening, so (int, long) gives tgenLessThan.
   * A primitive against a reference type is incomparable. Between reference types the supertype is
   * greater, so (Object, String) gives tgenGreaterThan.
   */
  public static int 
  compareTypes(Class cls1, Class cls2) 
  {
    if (cls1 == cls2) {
      return tgenEqualTo;
    } else if (cls1.isPrimitive()) {
      if (!cls2.isPrimitive()) {
        return tgenIncomparable;
      } else if (wideningPrimitiveConvertable(cls1, cls2)) {
        return tgenLessThan;
      } else if (wideningPrimitiveConvertable(cls2, cls1)) {
        return tgenGreaterThan;
      } else {
        return tgenIncomparable;
      }
    } else if (cls1.isAssignableFrom(cls2)) {
      return tgenGreaterThan;
    } else if (cls2.isAssignableFrom(cls1)) {
      return tgenLessThan;
    } else {
      return tgenIncomparable;
    }
  }

  /**
   * Only the very same Method object counts as equal; any other pair with the same name and arity
   * is ranked by _compareMethods.
   */
  public static int 
  compareMethods(Method m1, Method m2) {
    if (!m1.getName().equals(m2.getName()))  {
      throw new IllegalArgumentException("Methods have different names");
    } else if (m1.getParameterTypes().length != 
               m2.getParameterTypes().length) 
    {
      throw new IllegalArgumentException("Methods have different arities");
    } else if (m1 == m2) {
      return tgenEqualTo;
    } else {
      return _compareMethods(m1, m2);
    }
  }

  /**
   * Never returns tgenEqualTo: positions that compare equal leave both flags set, and tgenLessThan
   * is then returned.
   */
  protected static int 
  _compareMethods(Method m1, Method m2) {
    boolean allLessThan    = true;  
    boolean allGreaterThan = true;
    
    Class   m1cls, m2cls, m1ptypes[];
    int     arity;
    
    m1cls    = m1.getDeclaringClass();
    m1ptypes = m1.getParameterTypes();
    arity    = m1ptypes.length;
    
    m2cls    = m2.getDeclaringClass();
    Class   m2ptypes[] = m2.getParameterTypes();
    
    // Index -1 compares the declaring classes first, so a subclass method with the same parameter
    // types counts as more specific than its superclass's.
    for (int idx = -1; idx < arity; idx++) {
      if (idx >= 0) {
        m1cls = m1ptypes[idx];
        m2cls = m2ptypes[idx];
      }
    
      // A position pointing the other way from an earlier one makes the pair incomparable, e.g.
      // (String, Object) against (Object, String).
      switch (compareTypes(m1cls, m2cls)) {
      case tgenLessThan:
        if (!allLessThan)
          return tgenIncomparable;
        allGreaterThan = false;
        break;
      
      case tgenGreaterThan:
        if (!allGreaterThan) 
          return tgenIncomparable;
        allLessThan = false;
        break;

      case tgenIncomparable:
        return tgenIncomparable;
      }
    }
    
    return allLessThan ? tgenLessThan : tgenGreaterThan;
  }

  /**
   * Searches cls.getMethods() for the unique most specific method named name whose parameters
   * accept formalPTypes.
   */
  public static Method getMaximallySpecificMethod(Class cls, String name, 
                                                  Class[] formalPTypes)
    throws NoSuchMethodException, NoUnambiguousMethodException 
  {
    MSpecMethod firstCandidate, lastCandidate, candidate;
    Method      m, methods[];
    Class       pcls, mpcls, mptypes[];
    int         arity, comp, nCandidates;
    
    arity = formalPTypes.length;
    firstCandidate = null;
    nCandidates = 0;
    
    methods = cls.getMethods();
    Method_Found : 
    for (int i = 0; i < methods.length; i++) {
      m = methods[i];
      
      if (m.getName().equals(name)) {
        mptypes = m.getParameterTypes();
        
        if (arity == mptypes.length) {
          Argument_Match : 
          for (int arg = 0; arg < arity; arg++) {
            pcls  = formalPTypes[arg];
            mpcls = mptypes[arg];
            
            // A parameter accepts the formal type when it is equal or more general: formal String
            // accepts a declared Object, while formal Object rejects a declared String.
            comp = compareTypes(mpcls, pcls);
            if (comp == tgenLessThan || comp == tgenIncomparable)
              continue Method_Found;
          }
          nCandidates++;
          
          lastCandidate = null;
          candidate     = firstCandidate;
          Candidate_Match : 
          while (candidate != null) {
            // Candidates less specific than m are unlinked. If any candidate is more specific than
            // m, m is dropped; otherwise it is prepended at the end of the walk.
            comp = _compareMethods(m, candidate.method);
            if (comp == tgenLessThan) {
              if (lastCandidate != null)
                lastCandidate.next = candidate.next;
              else
                firstCandidate = candidate.next;
            } else {
              // lastCandidate advances only past kept nodes, so each unlink joins the nodes that
              // remain.
              lastCandidate = candidate;
              if (comp == tgenGreaterThan)
                continue Method_Found;
            }
            
            candidate = candidate.next;
          }
          
          firstCandidate = new MSpecMethod(m, firstCandidate);
        }
      }
    }
    
    if (firstCandidate == null) {
      throw new NoSuchMethodException("No applicable method found");
    } else if (firstCandidate.next != null) {
      String msg =  "Ambiguous method selection, alternatives:\n";
      candidate  = firstCandidate;
      
      while (candidate != null) {
        msg += "  " + candidate.method.toString() + "\n";
        candidate = candidate.next;
      }
      
      throw new NoUnambiguousMethodException(msg);
    } else {
      return firstCandidate.method;
    }
  }

  protected static native String convertMethodName(byte methodName[]);
  protected static native Class[] convertSignature(Class thisCls, 
                                                   byte   signature[]);
  
  /**
   * With the cache on, an earlier result for the same class, name bytes and signature bytes is
   * returned directly. If resolution throws, the entry keeps a null method and the next call
   * resolves again.
   */
  protected static Method getMaximallySpecificMethod(Class thisCls, 
                                                     byte methodName[], 
                                                     byte signature[])
    throws ClassNotFoundException, NoSuchMethodException, 
           NoUnambiguousMethodException 
  {
    MCacheEntry entry;
    Method      result;
    
    entry = null;
    if (mCacheEnabled) {
      entry = MCacheEntry.intern(thisCls, methodName, signature);
      if (entry.method != null)
        return entry.method;
    }
    
    result = getMaximallySpecificMethod(thisCls, 
                                        convertMethodName(methodName), 
                                        convertSignature(thisCls, signature));
    if (entry != null) {
      entry.method = result;
    }
    
    return result;
  }

  protected static boolean mCacheEnabled = true;
  /**
   * Returns the previous setting; disabling also flushes, so re-enabling starts from an empty
   * cache.
   */
  public static boolean
  enableSQLCallInCache(boolean enable)
  {
    boolean result;
    
    result = mCacheEnabled;
    if ((mCacheEnabled = enable) == false) 
      flushSQLCallInCache();
    return result;
  }
  
  /**
   * Drops the whole table; MCacheEntry.intern creates a fresh one on next use.
   */
  public static void flushSQLCallInCache() {
    MCacheEntry.mCache = null;
  }

  /**
   * Returns null when the resource is missing or fails to load.
   */
  public static Properties
  loadProperties(Class cls, String pname) 
  {
    InputStream in = cls.getResourceAsStream(pname);

    if (in != null) {
      BogusInputStream bin = new BogusInputStream(in);
      Properties       result = new Properties();
      
      try {
        result.load(bin);
        in.close();
        return result;
      } catch (IOException e) {
        try { bin.close(); } catch (IOException ee) {}
        return null;
      }
    } else {
      return null;
    }
  }
    
  /**
   * Name that load passes to System.loadLibrary.
   */
  protected final static String libName = "OraJRIExtensions";
}
