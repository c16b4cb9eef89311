package oracle.aurora.compiler;

import java.util.Hashtable;

/**
  * A hash table whose keys are based on simple names.
  * The table is suitable for caching results of finder lookups,
  * where the simple name and the starting point for the find are
  * enough to guarantee the result.
  */
public class CacheUsingFinders {
    // The class Key provides an overriding equality comparison.
    Hashtable forwardTable = new Hashtable();

    // Maps a found ExternalEntity to the first result cached for it
    Hashtable simpleTable = new Hashtable();

    /**
     * Every lookup runs through this factory's finders, so it is wrapped in a
     * MemoizedFinderFactory unless it already is one.
     */
    FinderFactory factory;
    boolean distinguishOnKind;

    public CacheUsingFinders(FinderFactory factory) {
	this(factory, false);
    }

    /**
     * When distinguishKind is false, keys built with different kinds compare equal, because Key
     * stores kind as 0.
     */
    public CacheUsingFinders(FinderFactory factory, boolean distinguishKind) {
	this.distinguishOnKind = distinguishKind;
	this.factory = factory;
	if (!(this.factory instanceof MemoizedFinderFactory))
	    this.factory = new MemoizedFinderFactory(this.factory);
    }

    public Object get(ExternalEntity refFrom, QName simpleName) {
	return get(refFrom, simpleName, -1);
    }
    /**
     * A negative kind means the lookup ignores kind: Key then calls find(name) rather than
     * find(name, kind).
     */
    public Object get(ExternalEntity refFrom, QName simpleName, int kind) {
	return get(new Key(refFrom, simpleName, kind));
    }

    public void put(ExternalEntity refFrom, QName simpleName, Object found) {
	put(new Key(refFrom, simpleName, -1), found);
    }
    public void put(ExternalEntity refFrom, QName simpleName, int kind, Object found) {
	put(new Key(refFrom, simpleName, kind), found);
    }

    /**
      * Return the first cache entry stored for our Entity, if any.
      */
    public Object get(ExternalEntity entity) {
	Object result = simpleTable.get(entity);
	return result;
    }

    protected Object get(Key key) {
	Object result = forwardTable.get(key);
	return result;
    }

    /**
     * The first result stored for a found entity becomes its default for get(ExternalEntity);
     * later puts for the same entity never replace it.
     */
    protected void put(Key key, Object result) {
	forwardTable.put(key, result);
	// We arbitrarily use the first result as the Default result.
	ExternalEntity entity = key.found;
	// A key whose lookup found nothing has no entity to index, so it goes only into forwardTable.
	if (entity != null && simpleTable.get(entity) == null)
	    simpleTable.put(entity, result);
    }

    
    /**
      * A pair of a QName and an ExternalEntity used as a key for the table.
      */
    class Key {
	ExternalEntity found;
	QName name;
	int kind;

	/**
	 * Building a key runs the finder, so each get or put costs a find, which the memoized factory
	 * may answer from its own cache.
	 */
	Key(ExternalEntity refFrom, QName name, int kind) {
	    this.name = name;
	    if (kind >= 0)
		found = factory.finder(refFrom).find(name, kind);
	    else
		found = factory.finder(refFrom).find(name);
	    this.kind = (distinguishOnKind) ? kind : 0;
	}

	/**
	 * Must agree with equals: name, the stored kind and the found entity all feed both.
	 */
	public int hashCode() {
	    int h = name.hashCode() + kind;
	    if (found != null)
		h += found.hashCode();
	    return h;
	}

	/**
	 * With a null found, equality depends only on name and kind, so another key with the same name
	 * and kind still matches even if its found is non-null.
	 */
	public boolean equals(Object other) {
	    boolean eq = false;
	    if (other instanceof Key) {
		Key otherKey = (Key) other;
		eq = name.equals(otherKey.name) && kind == otherKey.kind;
		if (found != null && eq)
		    eq = found.equals(otherKey.found);
	    }
	    return eq;
	}

	public String toString() {
	    return "Key(" + name + "," + kind + "," + found + ")";
	}
    }
}
