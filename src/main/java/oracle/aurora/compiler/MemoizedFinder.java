/*
 * Sits in front of farFinder. Each find builds a Key and returns the cached entity on a hit; on a
 * miss it asks farFinder and stores the answer only if it is non-null. Calls other than find and
 * close go through FwdFinder unchanged.
 */
package oracle.aurora.compiler;

import java.util.Hashtable;

/**
 * Wraps another ClassFinder and remembers successful lookups,
 * keyed by name and kind. Lookups that found nothing are not
 * remembered. close() discards the remembered results.
 */
public class MemoizedFinder extends FwdFinder implements ClassFinder {

  /**
   * The one-argument find uses kind -1, which keeps its entries apart from keys with any other
   * kind.
   */
  class Key {
    QName name;
    int kind;
    Key(QName name, int kind) {
      this.name = name;
      this.kind = kind;
    }
    /**
     * Hashes the name text alone; keys equal by QName.equals hash alike, since both compare the
     * same string.
     */
    public int hashCode() {
      return name.toString().hashCode();
    }
    public boolean equals(Object other) {
      if (other instanceof Key) {
        Key otherKey = (Key)other;
	return name.equals(otherKey.name) && kind == otherKey.kind;
      } else 
        return false;
    }
  }
  
  Hashtable cache;

    public MemoizedFinder(ClassFinder original) {
      super(original);
      cache = new Hashtable(31);
    }
  
    public ExternalEntity find(QName name) {
	Key key = new Key(name, -1);
	ExternalEntity file = (ExternalEntity)cache.get(key);
	if (file == null) {
	    file = farFinder.find(name);
	    if (file != null) 		
		cache.put(key, file);
	}
	return file;
    }

    public ExternalEntity find(QName name, int kind) {
	Key key = new Key(name, kind);
	ExternalEntity file = (ExternalEntity)cache.get(key);
	if (file == null) {
	    file = farFinder.find(name, kind);
	    if (file != null) 		
		cache.put(key, file);
	}
	return file;
    }   

  public void close() {
    farFinder.close();
    // A fresh table replaces the old one, so later finds ask farFinder again.
    cache = new Hashtable(31);
  }

  public String toString() {
    return new StringBuffer().append("memoized ").append(farFinder.toString()).toString();
  }

}
