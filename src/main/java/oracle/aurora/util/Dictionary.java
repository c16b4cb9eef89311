package oracle.aurora.util;

/**
 * Key/value map that stores each pair as an Entry in a DynaHash. Lookups hand the table a bare
 * key, while put wraps the key in a new Entry, so the identifier has to handle both forms.
 */
public class Dictionary {
    /**
     * hash and identify compare two Entry objects by key; findHash and findIdentify receive a bare
     * key. For a lookup to land in the right bucket, findHash(k) must equal hash(new Entry(k, v)),
     * and both reduce to k.hashCode().
     */
    private static final Identifier id = new Identifier() {
	public int hash(Object obj) {
	    return ((Entry)obj).key.hashCode();
	}

	public int findHash(Object obj) {
	    return obj.hashCode();
	}

	public boolean identify(Object obj1, Object obj2) {
	    // obj1 comes from the dictionary, obj2 is the argument
	    Entry e1 = (Entry)obj1;
	    Entry e2 = (Entry)obj2;

	    /* We cannot get more restrictive with equals, because
	       it has to return the same value as the find op */
	    return e1.key.equals(e2.key);
	}

	public boolean findIdentify(Object obj1, Object obj2) {
	    // obj1 comes from the dictionary, obj2 is the argument
	    return ((Entry)obj1).key.equals(obj2);
	}
    };

    public static class Entry {
	public Object key;
	public Object value;

	public Entry(Object key, Object value) {
	    this.key = key;
	    this.value = value;
	}
    }

    /**
     * Cursor views over the underlying table that hand out only the value, or only the key, of
     * each Entry.
     */
    static class Elements extends MapCursor {
	Elements(DynaHash table) {
	    super(table.enumerate());
	}

	public Object transform(Object obj) {
	    return ((Entry)obj).value;
	}
    }

    static class Keys extends MapCursor {
	Keys(DynaHash table) {
	    super(table.enumerate());
	}

	public Object transform(Object obj) {
	    return ((Entry)obj).key;
	}
    }

    public Cursor elements() {
	return new Elements(table);
    }

    public boolean isEmpty() {
	return table.size() == 0;
    }

    public Cursor keys() {
	return new Keys(table);
    }

    /**
     * find goes through findHash with the bare key. A null result means either that the key is
     * missing or that it is mapped to null.
     */
    public Object get(Object key) {
	Object value = null;
	Entry e = (Entry)table.find(key);
	if (e != null)
	    value = e.value;
	return value;
    }

    /**
     * replace keeps one Entry per key. A key already present has its Entry swapped for the new one
     * and the old value is returned.
     */
    public Object put(Object key, Object value) {
	/* This implementation does not follow the spec
	   for Hashtable.  In particular, a null result does not
	   distinguish a missing entry from a null value, and
	   Hashtable does not allow null values to be entered. */
	Entry old = (Entry)table.replace(new Entry(key, value));
	Object result = null;
	if (old != null)
	    result = old.value;
	return result;
    }

    public Object remove(Object key) {
	/* This implementation does not follow the spec
	   for Hashtable.  In particular, a null result does not
	   distinguish a missing entry from a null value, and
	   Hashtable does not allow null values to be entered. */
	Entry old = (Entry)table.remove(key);
	Object result = null;
	if (old != null)
	    result = old.value;
	return result;
    }


    private DynaHash table;

    public Dictionary() {
	// Every Dictionary gets its own table, and all of them share the one key-based identifier.
	table = new DynaHash(id);
    }

    public Cursor enumerate() {
	return table.enumerate();
    }
}
