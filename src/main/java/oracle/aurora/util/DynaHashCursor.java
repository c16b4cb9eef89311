package oracle.aurora.util;

import java.util.NoSuchElementException;

/** Adaptor that transforms a dictionary into an enumerator
  * @see DynaHash for description
  */

public class DynaHashCursor implements Cursor {
    // Instance vars

    /** Dictionary being translated */
    protected DynaHash dh;

    /** Current dictionary bucket being enumerated */
    protected HashBucket dhb;

    /** Index in current dictionary bucket being enumerated */
    protected int bIdx;

    /** Index in current dictionary being enumerated, -1 before the first element */
    protected int idx;

    // Constructors

    /**
     * Constructs a new dictionary enumerator
     */
    public DynaHashCursor(DynaHash dh) {
	// Starts before the first element. get fails until next has returned true.
	reset(dh);
    }

    // Interface methods

    public void reset() {
	reset(dh);
    }

    public void reset(DynaHash dh) {
	this.dh = dh;
	dhb = dh.first;
	idx = -1;
	bIdx = -1;
    }

     /** Advances to the next element in the list.
     * @return true if an element is succesfully found
     */
    public boolean next() {
	// Stays false once the chain is exhausted.
	if (dhb == null)
	    return false;
	// idx counts calls to next, not positions in any bucket.
	idx++;
	for (;;) {
	    if (dhb == null)
		return false;
	    if (++bIdx >= dhb.tab.length) {
		dhb = dhb.next;
		bIdx = -1;
		continue;
	    }
	    // Empty slots and deleted markers are skipped.
	    if (dhb.tab[bIdx] != null && dhb.tab[bIdx] != HashBucket.deleted)
		return true;
	}
    }

    /** Returns the current element of enumerator.
     * Throws NoSuchElementException if enumerator is at end.
     */
    public Object get()
	throws NoSuchElementException
    {
	// Throws before the first next and after the end.
	if (idx < 0 || dhb == null)
	    throw new NoSuchElementException("Cursor is not at an element");
	return dhb.tab[bIdx];
    }

     /** Returns the current position of enumerator in list.
     * @return index, from zero
     */
    public int getIndex() {
	return idx;
    }
}
