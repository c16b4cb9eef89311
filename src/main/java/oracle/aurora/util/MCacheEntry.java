/*
 * Keys the method-resolution cache by class, name bytes and signature bytes, and holds the
 * resolved method once known. intern shares one entry per key through a lazily created DynaHash,
 * so a result stored by one lookup serves the next.
 */
package oracle.aurora.util;

import java.lang.reflect.Method;

class 
MCacheEntry 
{
  Class  cls;
  byte   methodName[];
  byte   signature[];

  Method method;

  MCacheEntry(Class cls, byte methodName[], byte signature[]) {
    this.cls        = cls;
    this.methodName = methodName;
    this.signature  = signature;

    this.method     = null;
  }

  public int 
  hashCode() 
  {
    return 
      cls.hashCode() ^ 
        DynaHash.getValueHash(methodName) ^
          DynaHash.getValueHash(signature);
  }

  public boolean
  equals(Object obj) 
  {
    MCacheEntry entry = (MCacheEntry) obj;

    return 
      entry.cls.equals(cls)                              && 
      DynaHash.getValueEquality(entry.methodName, methodName) &&
      DynaHash.getValueEquality(entry.signature,  signature);
  }


  static final int DH_BPOWER = 6;

  static DynaHash mCache = null;

  static MCacheEntry 
  intern(Class cls, byte methodName[], byte signature[]) 
  {
    MCacheEntry entry, result;

    if (mCache == null)
      mCache = new DynaHash(null, DH_BPOWER);

    entry = new MCacheEntry(cls, methodName, signature);

    // A non-null result is the entry already stored for this key and replaces the new one.
    result = (MCacheEntry)mCache.insert(entry);
    return (result != null) ? result : entry;
  }
}
