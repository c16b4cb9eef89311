package oracle.aurora.util;

/**
  * A dynamic hash dictionary.
  * <P>
  * DynaHash is a general purpose dictionary that implements
  * dynamic hashing, an extension to classic hashing.  
  * <P>
  * Dynamic hashing allows a hash table to be resized incrementally
  * by splitting individual buckets instead of re-hashing the whole table.
  * <H3>
  * Terminology
  * </H3>
  * <DL>
  * <DT>DynaHash</DT><DD>
  * The Dynahash dictionary.</DD>
  * <DT>HashBucket</DT><DD>
  * A dictionary bucket.  HashBuckets are 
  * either fixed or overflow, depending on their internal size 
  * being 2<SUP>bpower</SUP> or not.</DD>
  * <DT>fixed bucket</DT><DD>
  * A bucket with fixed size of 2<SUP>bpower</SUP> 
  * elements.</DD>
  * <DT>overflow bucket</DT><DD>
  * A bucket whose size differs from 2<SUP>bpower</SUP> 
  * elements.</DD>
  * <DT>directory</DT><DD>
  * A index table with 2<SUP>dpower</SUP>
  * elements that references one or more buckets.</DD>
  * </DL>
*/

public class DynaHash {
    // Instance vars

    protected Identifier ident;
    protected int bPower;
    protected int bMask;
    protected int dPower; 
    protected int dMask;
    protected float fillFactor;
    protected int fillLimit;
    protected int lowLimit;
    protected HashBucket[] buckets;
    protected HashBucket first;

    // Assertions

    protected static Assertion assert_ = new Assertion();

    // Constructors
   
    public DynaHash() {
	this(DEF_IDENT, DEF_BPOWER, DEF_INIT_DPOWER, DEF_FILL, DEF_LOW);
    }

    public DynaHash(Identifier ident) {
	this(ident, DEF_BPOWER, DEF_INIT_DPOWER, DEF_FILL, DEF_LOW);
    }

    public DynaHash(Identifier ident, int bPower) {
	this(ident, bPower, DEF_INIT_DPOWER, DEF_FILL, DEF_LOW);
    }
 
    public DynaHash(Identifier ident, int bPower, int initDPower) {
	this(ident, bPower, initDPower, DEF_FILL, DEF_LOW);
    }
 
    public DynaHash(Identifier ident, int bPower, int initDPower, float fill) {
	this(ident, bPower, initDPower, fill, DEF_LOW);
    }

    /**
     * Derived limits with the defaults: fillLimit = (int)(0.7 * 256) = 179 and lowLimit =
     * (int)(0.4 * 256) = 102. dMask starts at 0, so every hash lands in slot 0, which holds the
     * single initial bucket with select 0, even though the array is sized 1 << initDPower.
     */
    public DynaHash(Identifier ident, int bPower, int initDPower,
		    float fill, float low)
    {
	this.ident = ident;
	this.bPower = bPower;
	bMask = (1 << bPower) - 1;
	dPower = 0;
	dMask = 0;
	buckets = new HashBucket[1 << initDPower];
 	buckets[0] = first = new HashBucket(null, bPower, 0);
	this.fillFactor = fill;
	fillLimit = (int)(fillFactor * (1 << bPower));
	lowLimit = (int)(low * (1 << bPower));
    }

    // public interface methods

    public static int getValueHash(byte[] vect) {
	// Content hash, so arrays with equal contents hash alike; an empty array returns the seed.
	// Each step sets h = q * 17 after xoring in the element, and overflow simply wraps.
	int h = 0x17b91;

	int q = 0;
        for (int i = 0; i < vect.length; i++) {
	  /* Mix the element into h */
	  q = vect[i];
	  q ^= h;
	  h = (q << 4) + q;
	}
	return h;
    }

    /**
     * Same scheme as the byte version, but each step multiplies by 257 ((q << 8) + q).
     */
    public static int getValueHash(char[] vect) {
	int h = 0x17b91;

	int q = 0;
        for (int i = 0; i < vect.length; i++) {
	  /* Mix the element into h */
	  q = vect[i];
	  q ^= h;
	  h = (q << 8) + q;
	}
	return h;
    }

    public static int getValueHash(short[] vect) {
	int h = 0x17b91;

	int q = 0;
        for (int i = 0; i < vect.length; i++) {
	  /* Mix the element into h */
	  q = vect[i];
	  q ^= h;
	  h = (q << 8) + q;
	}
	return h;
    }

    /**
     * Each step multiplies by 65537, folding the low half of q into the high half.
     */
    public static int getValueHash(int[] vect) {
	int h = 0x17b91;

	int q = 0;
        for (int i = 0; i < vect.length; i++) {
	  /* Mix the element into h */
	  q = vect[i];
	  q ^= h;
	  h = (q << 16) + q; // Move bottom half to the top half
	}
	return h;
    }

    /**
     * Mixes in two ints per element: the low 32 bits, then bits 16 to 47, so the top 16 bits of
     * each long never affect the hash.
     */
    public static int getValueHash(long[] vect) {
	int h = 0x17b91;

	int q = 0;
        for (int i = 0; i < vect.length; i++) {
	  /* Mix the element into h */
	  q = (int) vect[i];
	  q ^= h;
	  h = (q << 16) + q; // Move bottom half to the top half
	  q = (int) (vect[i] >> 16);
	  q ^= h;
	  h = (q << 16) + q; // Move next half to the top half
	}
	return h;
    }

    /**
     * Hashes the raw float bits, so 0.0f and -0.0f hash differently, while getValueEquality treats
     * them as equal.
     */
    public static int getValueHash(float[] vect) {
	int h = 0x17b91;

	int q = 0;
        for (int i = 0; i < vect.length; i++) {
	  /* Mix the element into h */
	  q =  Float.floatToIntBits(vect[i]);
	  q ^= h;
	  h = (q << 16) + q; // Move bottom half to the top half
	}
	return h;
    }

    public static int getValueHash(double[] vect) {
	int h = 0x17b91;

	int q = 0;
        for (int i = 0; i < vect.length; i++) {
	  /* Mix the element into h */
	  long bits = Double.doubleToLongBits(vect[i]);
	  q = (int) bits;
	  q ^= h;
	  h = (q << 16) + q; // Move bottom half to the top half
	  q =  (int) (bits >> 16);
	  q ^= h;
	  h = (q << 16) + q; // Move next half to the top half
	}
	return h;
    }

    /**
     * XOR of element hashes, so the result ignores element order and skips nulls. An empty or
     * all-null array gives 0.
     */
    public static int getValueHash(Object[] vect) {
	int result = 0;
        for (int i = 0; i < vect.length; i++) {
	  if (vect[i] != null)
	    result = result ^ vect[i].hashCode();
	}
	return result;
    }

    /**
     * Equal only when lengths match and every element matches. A null array throws
     * NullPointerException.
     */
    public static boolean getValueEquality(byte[] vect1, byte[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (vect1[i] != vect2[i])
	  return false;
      }
      return true;
    }

    public static boolean getValueEquality(char[] vect1, char[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (vect1[i] != vect2[i])
	  return false;
      }
      return true;
    }

    public static boolean getValueEquality(short[] vect1, short[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (vect1[i] != vect2[i])
	  return false;
      }
      return true;
    }

    public static boolean getValueEquality(int[] vect1, int[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (vect1[i] != vect2[i])
	  return false;
      }
      return true;
    }

    public static boolean getValueEquality(long[] vect1, long[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (vect1[i] != vect2[i])
	  return false;
      }
      return true;
    }

    /**
     * Uses ==, so NaN is never equal to itself and 0.0 equals -0.0.
     */
    public static boolean getValueEquality(float[] vect1, float[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (vect1[i] != vect2[i])
	  return false;
      }
      return true;
    }

    public static boolean getValueEquality(double[] vect1, double[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (vect1[i] != vect2[i])
	  return false;
      }
      return true;
    }

    /**
     * A null element in vect1 throws NullPointerException.
     */
    public static boolean getValueEquality(Object[] vect1, Object[] vect2) {
      if (vect1.length != vect2.length)
	return false;

      for (int i = 0; i < vect1.length; i++) {
	if (!vect1[i].equals(vect2[i]))
	  return false;
      }
      return true;
    }

    /** Returns the object being used to identify object equality and
        compute hash code */
    public Identifier getIdentifier() {
	return ident;
    }

    /** Returns true if object present in dictionary */
    public boolean contains(Object obj) {
	// Uses hash, the stored-element form, while find and remove use findHash for a key argument;
	// the element probe returns a free slot when obj is missing.
	int hash =  (ident == null) ? obj.hashCode() : ident.hash(obj);
	HashBucket hb = buckets[hash&dMask];
	int idx = hb.probe(this, obj, hash, true);
        return hb.tab[idx] != null && hb.tab[idx] != HashBucket.deleted;
    }

    /**
     * Finds the element in dictionary corresponding to key object.
     * Returns null if not found.
     */
    public Object find(Object obj) {
	int hash =  (ident == null) ? obj.hashCode() : ident.findHash(obj);
	HashBucket hb = buckets[hash&dMask];
	int idx = hb.probe(this, obj, hash, false);
        return (idx == -1) ? null : hb.tab[idx];
    }

    /**
     * Inserts an element obj into dictionary.
     * Returns previous element if already in dictionary, null otherwise.
     */
    public Object insert(Object obj) {
	// With true, probe returns a slot that is either the matching element, an empty slot or a
	// deleted marker. Reusing a marker takes it off the removed count.
	int hash = (ident == null) ? obj.hashCode() : ident.hash(obj);
	HashBucket hb = buckets[hash&dMask];
	int idx = hb.probe(this, obj, hash, true);
	if (hb.tab[idx] != null && hb.tab[idx] != HashBucket.deleted)
	    return hb.tab[idx];
	if (hb.tab[idx] == HashBucket.deleted)
	    hb.removed--;
	hb.tab[idx] = obj;
	hb.size++;
	checkIfFull(hb);
	return null;
    }

    /**
     * Reinserts an element obj into dictionary.
     * Cannot be previously in the dictionary and must fit.
     */
    protected void reinsert(Object obj) {
	// Skips checkIfFull. The caller guarantees the element is absent and that the bucket has room.
	int hash = (ident == null) ? obj.hashCode() : ident.hash(obj);
	HashBucket hb = buckets[hash&dMask];
	hb.tab[hb.probe(this, obj, hash, true)] = obj;
	hb.size++;
    }

    /**
     * Replaces the element obj in dictionary.
     * Returns previous element if already in dictionary, null otherwise.
     */
    public Object replace(Object obj) {
	int hash = (ident == null) ? obj.hashCode() : ident.hash(obj);
	HashBucket hb = buckets[hash&dMask];
	int idx = hb.probe(this, obj, hash, true);
	if (hb.tab[idx] != null && hb.tab[idx] != HashBucket.deleted) {
	    Object old = hb.tab[idx];
	    hb.tab[idx] = obj;
	    return old;
	}
	if (hb.tab[idx] == HashBucket.deleted)
	    hb.removed--;
	hb.tab[idx] = obj;
	hb.size++;
	checkIfFull(hb);
	return null;
    }

    /**
     * Removes the element corresponding to obj.
     * Returns the element actually removed, or null.
     */
    public Object remove(Object obj) {
	// The slot becomes a deleted marker rather than null, so later probes keep going past it.
	int hash = (ident == null) ? obj.hashCode() : ident.findHash(obj);
	HashBucket hb = buckets[hash & dMask];
	int idx = hb.probe(this, obj, hash, false);
	if (idx == -1)
	    return null;
	Object old = hb.tab[idx];
	hb.tab[idx] = HashBucket.deleted;
	hb.size--;
	hb.removed++;
	checkIfLow(hb);
	return old;
    }

    /** Returns an enumerator for the elements contained in the dictionary */
 
    public Cursor enumerate() {
	return new DynaHashCursor(this);
    }

    /** Applies the iterator to each element contained in the dictionary */

    public void iterate(Iterator itr) {
	DynaHashCursor curs = new DynaHashCursor(this);
	while (curs.next())
	  itr.eval(curs.get());
    }

   /**  Returns the number of directory entries */

    public int dirSize() { return buckets.length; }

   /**  Returns the number of buckets */

    public int buckets() {
        int result = 0;
	for (HashBucket hb = first; hb != null; hb = hb.next)
	    result++;
	return result;
    }

    /**  Returns the size of a fixed bucket */

    public int bucketSize() { return 1 << bPower; }

    /**  Returns the fill limit of a fixed bucket */

    public int bucketCapacity() { return fillLimit; }

    /**  Returns the number of elements */

    public int size() {
       int result = 0;
	for (HashBucket hb = first; hb != null; hb = hb.next)
	    result += hb.size;
	return result;
    }

    /**  Returns the number of buckets times the fill limit of a fixed bucket */

    public int capacity() { return buckets() * fillLimit; }

    /**  Returns true if bucket is fixed size */

    public boolean isFixed(HashBucket hb) {
      return hb.tab.length == 1 << bPower;
    }

    /**  Returns a hash statistics summary of the dictionary. */
    public DynaHashStats getStats() {
       DynaHashStats st = new DynaHashStats();

       st.dirSize = dirSize();
       st.fixedBucketSize = 1 << bPower;

       Statistics overflowBucketSize = new Statistics();
       st.fixedBucketCapacity = bucketCapacity();
       Statistics overflowBucketCapacity = new Statistics();

       Statistics totalSize = new Statistics();
       Statistics fixedSize = new Statistics();
       Statistics overflowSize = new Statistics();

       Statistics utilization = new Statistics();
       Statistics fixedUtilization = new Statistics();
       Statistics overflowUtilization = new Statistics();

       Statistics deleted = new Statistics();
       Statistics succ = new Statistics();
       Statistics fail = new Statistics();

       for (HashBucket hb = first; hb != null; hb = hb.next) {
	   totalSize.sample(hb.size);
	   float util = (hb.size / (hb.tab.length * fillFactor));
	   utilization.sample(util);

           if (hb.tab.length == 1 << bPower) {
	       fixedSize.sample(hb.size);
	       fixedUtilization.sample(util);
           } else { 
	       overflowBucketSize.sample(hb.tab.length);
	       overflowBucketCapacity.sample(hb.tab.length * fillFactor);

	       overflowSize.sample(hb.size);
	       overflowUtilization.sample(util);
	   }

	   deleted.sample(((float)hb.removed)/hb.tab.length);
	   for (int i = 0; i < hb.tab.length; i++)
	       if (hb.tab[i] != null && hb.tab[i] != HashBucket.deleted) {
		   int hash = (ident == null)
			      ? hb.tab[i].hashCode()
			      : ident.hash(hb.tab[i]);
		   succ.sample(hb.succProbeLength(this, hb.tab[i], hash));
		   fail.sample(hb.failProbeLength(this, hash));
	       }
       }

       st.buckets = totalSize.nSamples();
       st.fixedBuckets = fixedSize.nSamples();
       st.overflowBuckets = overflowSize.nSamples();

       st.meanOverflowBucketSize =
	    (float)overflowBucketSize.mean();
       st.sigmaOverflowBucketSize=
	    (float)overflowBucketSize.stdDev();
       st.meanOverflowBucketCapacity =
	    (float)overflowBucketCapacity.mean();
       st.sigmaOverflowBucketCapacity=
	    (float)overflowBucketCapacity.stdDev();

       st.totalSize = (int)totalSize.total();
       st.fixedSize = (int)fixedSize.total();
       st.overflowSize = (int)overflowSize.total();

       st.fixedCapacity = st.fixedBuckets * st.fixedBucketCapacity;
       st.overflowCapacity = (int)overflowBucketCapacity.total();
       st.capacity = st.fixedCapacity + st.overflowCapacity;

       st.dirUtilization = (float)st.buckets / st.dirSize;

       st.meanUtilization =  (float)utilization.mean();
       st.meanFixedUtilization = (float)fixedUtilization.mean();
       st.meanOverflowUtilization = (float)overflowUtilization.mean();

       st.sigmaUtilization =  (float)utilization.stdDev();
       st.sigmaFixedUtilization = (float)fixedUtilization.stdDev();
       st.sigmaOverflowUtilization =  (float)overflowUtilization.stdDev();


       st.meanDeleted = (float)deleted.mean();
       st.sigmaDeleted = (float)deleted.stdDev();

       st.meanSuccProbeLength = (float)succ.mean();
       st.sigmaSuccProbeLength = (float)succ.stdDev();

       st.meanFailProbeLength = (float)fail.mean();
       st.sigmaFailProbeLength = (float)fail.stdDev();

       return st;
    }

    // Protected methods

    /**
     * Checks whether bucket is beyond threshold and grows it if need be.
     */
    protected final void checkIfFull(HashBucket hb) {
        // Fixed buckets split once they pass fillLimit (with the defaults, on the 180th element).
        // Overflow buckets instead grow in place once they pass fillFactor times their own length.
        if (hb.tab.length == 1 << bPower) {
	    if (hb.size > fillLimit)
	        split(hb);
	}
	else if (hb.size > (int)(fillFactor * hb.tab.length)) {
	    hb.grow(this);
	}
    }

    /**
     * Returns the predecessor of a bucket in the linked list.
     */
    protected HashBucket prev(HashBucket hb) {
	if (first == hb)
	    return null;
	for (HashBucket prev = first; prev != null; prev = prev.next)
	    if (prev.next == hb)
		return (prev);
	Assertion.assert_(false);
	return null;
    }

    /**
     * Removes the bucket from the chain.
     */
    protected void unlink(HashBucket hb) {
	if (first == hb) {
	    first = hb.next;
	    hb.next = null;
	    return;
	}
	HashBucket prev = prev(hb);
	prev.next = hb.next;
	hb.next = null;
    }

    /** Splits a bucket into two pieces. */
    protected void split(HashBucket hb) {
	// Get next bit s.t. that bit in select is 0
	int wild = ~hb.select & dMask;
	// wild holds the directory bits not yet fixed by this bucket's select. When none are left, the
	// directory doubles first.
	if (wild == 0) { // No free bit left in the directory mask
	    grow(); // Grow before split if necessary
	    wild = ~hb.select & dMask;
	}

	// pMask is the lowest free bit and decides which new bucket each directory slot goes to.
	int pMask = 1;
	while ((wild & pMask) == 0)
	    pMask = pMask << 1;

	// The old bucket leaves the chain and both new ones are pushed onto its head.
	unlink(hb);
	HashBucket hb0 = first = new HashBucket(first, bPower, hb.select | pMask);
	HashBucket hb1 = first = new HashBucket(first, bPower, hb.select | pMask);

	// Now move references from old to new buckets
 	for (int i = 0; i < 1 << dPower; i++)
	    if (buckets[i] == hb)
		buckets[i] = ((i & pMask) == 0) ? hb0 : hb1;

	// Moves the old bucket's elements through the updated directory into hb0 and hb1.
	hb.reinsert(this, false);

	// A pathological case to avoid a bad split
	float fraction = (hb0.size <= hb1.size)
		     ? (float)hb0.size/(hb0.size + hb1.size)
		     : (float)hb1.size/(hb0.size + hb1.size);
	// With the defaults, a 180-element split of 175/5 gives 5/180, about 0.028, below 0.1. The
	// split is undone and the bucket grows in place, becoming an overflow bucket.
	if (fraction >= MIN_SPLIT_FRACTION)
	    return; // We allow the split to stand

	// Roll back the split
  	unlink(hb1);
  	unlink(hb0);

	hb.next = first;
	first = hb;

	// Now set references back to old bucket
 	for (int i = 0; i < 1 << dPower; i++)
	    if (buckets[i] == hb0 || buckets[i] == hb1)
		buckets[i] = hb;

	hb.grow(this);
    }

    /**
    * Grows the directory - copying each previous bucket reference
     */
    protected void grow() {
	// Reuses the existing array when it is already large enough, such as the one sized by
	// initDPower.
	if (buckets.length < 1 << (dPower + 1)) {
	    HashBucket[] ob = buckets;
	    buckets = new HashBucket[1 << (dPower + 1)];
	    for (int i = 0; i < ob.length; i++)
		buckets[i] = ob[i];
	}
 	// The upper half mirrors the lower half, so each bucket is reachable with the new bit set to
 	// either 0 or 1.
 	for (int i = 0; i < 1 << dPower; i++)
	    buckets[i + (1 << dPower)] = buckets[i];
	dPower++;
	dMask = (1 << dPower) - 1;
    }

    /**
     * Checks whether bucket has become sparse after removal and merges it if so.
     */
    protected final void checkIfLow(HashBucket hb) {
        // With the defaults, a merge happens when the bucket is empty, or when it has more than
        // 102 deleted markers and fewer than 89 live elements.
        if (hb.size == 0 || (hb.removed > lowLimit && hb.size < fillLimit / 2))
	    merge(hb);
    }

    /**
     * Merges a bucket with its buddy
     */
    protected void merge(HashBucket hb) {
	// select 0 has no bit to clear, so there is no buddy.
	if (hb.select == 0)
	    return;
	// Scans down from bit dPower - 1 to the highest bit set in select.
	int pMask = 1 << dPower - 1;
	while ((hb.select & pMask) == 0)
	    pMask = pMask >> 1;

	for (int i = 0; i < 1 << dPower; i++)
	    if (buckets[i] == hb) {
		// The buddy slot differs from slot i only in pMask. The buddy drops that bit from its
		// select and takes over the slot.
		int alt = ((i & pMask) == 0) ? (i | pMask) : (i & ~pMask);
		buckets[alt].select = buckets[alt].select & ~pMask;
		buckets[i] = buckets[alt];
	    }
	unlink(hb);
	// Elements are reinserted after the directory no longer points at hb.
	hb.reinsert(this, true); 
    }

    protected void checkIntegrity() {
	Assertion.assert_(bMask == (1 << bPower) - 1);
	for (int i = 0; i < 1 << dPower; i++) {
	    Assertion.assert_(buckets[i] != null);
	    buckets[i].checkIntegrity(this, i);
	}
    }


    // Constants

    /** Default bPower */
    public static final int DEF_BPOWER = 8;

    /** Default initial dPower */
    public static final int DEF_INIT_DPOWER = 3;

    /** Default fill factor */
    public static final float DEF_FILL = (float)0.7;

    /** Default low-water fraction */
    public static final float DEF_LOW = (float)0.4;
 
    /** Minimum share of elements in the smaller half for a split to stand */

    protected static final float MIN_SPLIT_FRACTION = (float)0.1;
    
    /** Default object identifier that uses object identity */
    public static final Identifier DEF_IDENT = new Identifier() {
	public int hash(Object obj) {
	    return System.identityHashCode(obj);
	}

	public int findHash(Object obj) {
	    return System.identityHashCode(obj);
	}

	public boolean identify(Object obj1, Object obj2) {
	    return obj1 == obj2;
	}

	public boolean findIdentify(Object obj1, Object obj2) {
	    return obj1 == obj2;
	}
    };

}
