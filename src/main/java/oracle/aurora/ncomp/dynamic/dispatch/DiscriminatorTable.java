package oracle.aurora.ncomp.dynamic.dispatch;

import java.util.Enumeration;

/**
 * Hash table used as the discriminator cache of a generic function.
 * Keys are compared by identity; each level of discrimination has its
 * own table keyed by the class of one argument.
 */

class DiscriminatorTable implements Cloneable {
    /**
     * The hash table data.
     */
    private DiscriminatorTableEntry table[];

    /**
     * The total number of entries in the hash table.
     */
    private int count;

    /**
     * Rehashes the table when count exceeds this threshold.
     */
    private int threshold;

    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * Threshold is capacity times load factor; the defaults 101 and 0.75 give 75.
     */
    public DiscriminatorTable(int initialCapacity, float loadFactor_) {
	if ((initialCapacity <= 0) || (loadFactor_ <= 0.0)) {
	    throw new IllegalArgumentException();
	}
	loadFactor = loadFactor_;
	table = new DiscriminatorTableEntry[initialCapacity];
	threshold = (int)(initialCapacity * loadFactor_);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and the default load factor (0.75).
     *
     * @param     initialCapacity   the initial number of buckets.
     */
    public DiscriminatorTable(int initialCapacity) {
	this(initialCapacity, 0.75F);
    }

    /**
     * Constructs a new, empty hashtable with the default capacity and
     * the default load factor (0.75).
     */
    public DiscriminatorTable() {
	// Keys are compared by identity (==), so a class object matches only itself.
	this(101, 0.75F);
    }

    /**
     * Returns the number of keys in this hashtable.
     *
     * @return  the number of keys in this hashtable.
     */
    public int size() {
	return count;
    }
    
    public boolean isEmpty() {
	return count == 0;
    }

    /**
     * Returns an enumeration of the hashtable's keys.
     *
     * @return  an enumeration of the hashtable's keys.
     * @see     Enumeration
     * @see     DiscriminatorTable#elements()
     * @see     DiscriminatorTableEnumerator
     */
    public Enumeration keys() {
	return new DiscriminatorTableEnumerator(table, true);
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially. 
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     * @see     DiscriminatorTable#keys()
     * @see     DiscriminatorTableEnumerator
     */
    public Enumeration elements() {
	return new DiscriminatorTableEnumerator(table, false);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     *
     * @param      value   a value to search for.
     * @return     <code>true</code> if some key maps to the 
     *             <code>value</code> argument in this hashtable;
     *             <code>false</code> otherwise.
     */
    public boolean contains(Object value) {
	if (value == null) { throw new NullPointerException(); }
	DiscriminatorTableEntry tab[] = table;
	// Scans every bucket, so the cost grows with capacity as well as count.
	for (int i = tab.length ; i-- > 0 ;) {
	    DiscriminatorTableEntry e = tab[i];
	    for (; e != null; e = e.next) {
		if (e.value == value) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Tests if the specified key maps into 
     * a value in this hashtable.
     *
     * @param key  key to search for.
     * @return Does some value with the <code>key</code>
     *         as a key exist in this hashtable?
     */
    public boolean containsKey(Object key) {
	DiscriminatorTableEntry tab[] = table;
	int hash = key.hashCode();
	// Masking clears the sign bit so the bucket index is never negative, even for negative hash
	// codes.
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (DiscriminatorTableEntry e = tab[index]; e != null; e = e.next) {
	    // The stored hash is checked before identity as a cheap filter; equal but distinct keys
	    // never match.
	    if ((e.hash == hash) && (e.key == key)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     DiscriminatorTable#put(Object, Object)
     */
    public final Object get(Object key) {
	// A null key throws NullPointerException from hashCode.
	DiscriminatorTableEntry tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (DiscriminatorTableEntry e = tab[index]; e != null; e = e.next) {
	    if ((e.hash == hash) && (e.key == key)) {
		return e.value;
	    }
	}
	return null;
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a 
     * larger capacity. This method is called automatically when the 
     * number of keys in the hashtable exceeds this hashtable's capacity 
     * and load factor. 
     */
    protected void rehash() {
	int oldCapacity = table.length;
	DiscriminatorTableEntry oldTable[] = table;

	// Capacity grows as 2n+1 and stays odd: 101 becomes 203, with threshold 152.
	int newCapacity = oldCapacity * 2 + 1;
	DiscriminatorTableEntry newTable[] = new DiscriminatorTableEntry[newCapacity];

	// Entries are relinked in place, not copied; chain order may reverse.
	threshold = (int)(newCapacity * loadFactor);
	table = newTable;

	for (int i = oldCapacity ; i-- > 0 ;) {
	    for (DiscriminatorTableEntry old = oldTable[i]; old != null; ) {
		DiscriminatorTableEntry e = old;
		old = old.next;
		int index = (e.hash & 0x7FFFFFFF) % newCapacity;
		e.next = newTable[index];
		newTable[index] = e;
	    }
	}
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable. Neither the key nor the 
     * value can be <code>null</code>. The value can be retrieved by 
     * calling the <code>get</code> method with the same key object.
     *
     * @param      key     the hashtable key.
     * @param      value   the value.
     * @return     the previous value of the specified key in this hashtable,
     *             or <code>null</code> if it did not have one.
     * @exception  NullPointerException  if the key or value is 
     *               <code>null</code>.
     * @see     DiscriminatorTable#get(Object)
     */
    public Object put(Object key, Object value) {
	// Null values are refused so that a null from get always means absent.
	if (value == null) { throw new NullPointerException(); }

	DiscriminatorTableEntry tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	DiscriminatorTableEntry e = tab[index];
	// An existing key only has its value replaced, with no growth check and no change to count.
	for (; e != null; e = e.next) {
	    if ((e.hash == hash) && (e.key == key)) {
		Object old = e.value;
		e.value = value;
		return old;
	    }
	}

	// The check uses the old count before insertion, and the retry recomputes the index in the
	// bigger table.
	if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();
	    return put(key, value);
	}

	// Creates the new entry.
	e = new DiscriminatorTableEntry();
	e.hash = hash;
	e.key = key;
	e.value = value;
	// A new entry goes to the head of its bucket chain.
	e.next = tab[index];
	tab[index] = e;
	count++;
	return null;
    }

    /**
     * Removes the key (and its corresponding value) from this 
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    public Object remove(Object key) {
	DiscriminatorTableEntry tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	DiscriminatorTableEntry e = tab[index];
	// prev tracks the predecessor so the entry can be unlinked from mid-chain.
	for (DiscriminatorTableEntry prev = null; e != null; prev = e, e = e.next) {
	    if ((e.hash == hash) && (e.key == key)) {
		if (prev != null) {
		    prev.next = e.next;
		} else {
		    tab[index] = e.next;
		}
		count--;
		return e.value;
	    }
	}
	return null;
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear() {
	DiscriminatorTableEntry tab[] = table;
	// Bucket capacity is kept; only the chains are dropped.
	for (int index = tab.length; --index >= 0; ) {
	    tab[index] = null;
	}
	count = 0;
    }

    /**
     * Creates a copy of this hashtable. The bucket array is copied and each
     * bucket's entry chain is cloned; keys and values are not cloned.
     *
     * @return  a clone of the hashtable.
     */
    public Object clone() {
	try {
	    DiscriminatorTable t = (DiscriminatorTable) super.clone();
	    t.table = new DiscriminatorTableEntry[table.length];
	    for (int i = table.length ; i-- > 0 ;) {
		// Cloning relies on the entry's clone to copy the rest of the chain.
		t.table[i] = (table[i] != null) ? (DiscriminatorTableEntry) table[i].clone() : null;
	    }
	    return t;
	} catch (CloneNotSupportedException e) {
	    // this shouldn't happen, since we are Cloneable
	    throw new InternalError();
	}
    }

    public String toString() {
	// Keys and values are walked in step by two enumerators over the same bucket order; an empty
	// table prints only the class name.
	int max = size() - 1;
	StringBuffer buf = new StringBuffer();
	Enumeration k = keys();
	Enumeration e = elements();
	buf.append("{"+getClass().getName());
	String aux1 = "";
	String aux2 = "";

	for (int i = 0; i <= max; i += 1) {
	    aux1 = k.nextElement().toString();
	    aux2 = e.nextElement().toString();
	    buf.append("{"+aux1+"="+aux2+"}");
	    if (i < max) {
		buf.append(", ");
	    }
	}
	buf.append("}");
	return buf.toString();
    }

}
