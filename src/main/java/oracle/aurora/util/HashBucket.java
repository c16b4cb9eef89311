package oracle.aurora.util;

/**
  * A bucket of a DynaHash dictionary: an open addressing table with
  * linear probing.
  * <P>
  * Removed elements leave the deleted marker behind, so that probes go on
  * past them.  select holds the directory bits that all directory entries
  * referring to this bucket have fixed; the other bits of the directory
  * mask are free.
  * @see DynaHash
  */

class HashBucket {
    /** Marker left in the slot of a removed element */
    static final Object deleted = new Object();

    /** Next bucket of the dictionary */
    HashBucket next;

    /** The slots */
    Object[] tab;

    /** Number of elements */
    int size;

    /** Number of deleted markers */
    int removed;

    /** Directory bits fixed for this bucket */
    int select;

    HashBucket(HashBucket next, int bPower, int select) {
	this.next = next;
	this.select = select;
	tab = new Object[1 << bPower];
    }

    /**
     * Returns the index of the element matching obj, or -1.
     * When insert is set, obj is an element, matched with identify, and
     * when it is missing the index of the first free slot on its probe path
     * is returned instead; otherwise obj is a key, matched with findIdentify.
     */
    int probe(DynaHash dh, Object obj, int hash, boolean insert) {
	int free = -1;
	int idx = start(hash);
	for (int n = 0; n < tab.length; n++, idx = (idx + 1) % tab.length) {
	    Object o = tab[idx];
	    if (o == null)
		return !insert ? -1 : (free == -1) ? idx : free;
	    if (o == deleted) {
		if (free == -1)
		    free = idx;
	    }
	    else if (dh.ident == null ? o.equals(obj)
		     : insert ? dh.ident.identify(o, obj)
		     : dh.ident.findIdentify(o, obj))
		return idx;
	}
	return insert ? free : -1;
    }

    /** First slot of the probe path: the high bits of a multiplicative hash. */
    int start(int hash) {
	return (int)((((hash * 0x9E3779B9L) & 0xFFFFFFFFL) * tab.length) >>> 32);
    }

    /** Hash of an element */
    static int hash(DynaHash dh, Object obj) {
	return (dh.ident == null) ? obj.hashCode() : dh.ident.hash(obj);
    }

    /**
     * Doubles the table in place, dropping the deleted markers.
     * The bucket becomes (or stays) an overflow bucket.
     */
    void grow(DynaHash dh) {
	Object[] old = tab;
	tab = new Object[old.length * 2];
	size = 0;
	removed = 0;
	for (int i = 0; i < old.length; i++)
	    if (old[i] != null && old[i] != deleted) {
		tab[probe(dh, old[i], hash(dh, old[i]), true)] = old[i];
		size++;
	    }
    }

    /**
     * Moves the elements of this bucket, which the directory no longer
     * refers to, into the buckets that do.  With check the receiving
     * buckets are grown or split as they fill up; otherwise they must have
     * room.  This bucket keeps its elements.
     */
    void reinsert(DynaHash dh, boolean check) {
	for (int i = 0; i < tab.length; i++)
	    if (tab[i] != null && tab[i] != deleted) {
		if (check)
		    dh.insert(tab[i]);
		else
		    dh.reinsert(tab[i]);
	    }
    }

    /** Number of slots looked at to find an element */
    int succProbeLength(DynaHash dh, Object obj, int hash) {
	int idx = probe(dh, obj, hash, true);
	return (idx - start(hash) + tab.length) % tab.length + 1;
    }

    /** Number of slots looked at before a missing element is known missing */
    int failProbeLength(DynaHash dh, int hash) {
	int n = 1;
	for (int idx = start(hash); n < tab.length && tab[idx] != null;
	     idx = (idx + 1) % tab.length)
	    n++;
	return n;
    }

    /**
     * Checks the counts, that each element is found where it is, and that
     * the directory entry index and all entries that differ from it only in
     * free bits refer to this bucket.
     */
    void checkIntegrity(DynaHash dh, int index) {
	int live = 0, dead = 0;
	for (int i = 0; i < tab.length; i++) {
	    if (tab[i] == deleted)
		dead++;
	    else if (tab[i] != null) {
		live++;
		int hash = hash(dh, tab[i]);
		Assertion.assert_(dh.buckets[hash & dh.dMask] == this, "directory");
		Assertion.assert_(probe(dh, tab[i], hash, true) == i, "probe");
	    }
	}
	Assertion.assert_(live == size && dead == removed, "counts");
	for (int bit = 1; bit <= dh.dMask; bit <<= 1)
	    if ((select & bit) == 0)
		Assertion.assert_(dh.buckets[index ^ bit] == this, "select");
    }
}
