/*
 * Walks a bucket array from the last bucket down, following each chain, and returns keys or values
 * according to the flag. Keys and values of one table come out in the same order, which
 * DiscriminatorTable.toString relies on when it pairs them.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerate the keys or the values from a DiscriminatorTable.
 */

class DiscriminatorTableEnumerator implements Enumeration {
    boolean keys;
    int index;
    DiscriminatorTableEntry table[];
    /**
     * Next entry to return, or null when the next non-empty bucket must still be found.
     */
    DiscriminatorTableEntry entry;

    DiscriminatorTableEnumerator(DiscriminatorTableEntry table[], boolean keys) {
	this.table = table;
	this.keys = keys;
	index = table.length;
    }

    public boolean hasMoreElements() {
        if (entry != null) {
	    return true;
	}
	while ((index-- > 0) && ((entry = table[index]) == null)) {
	    // continue the search
	}
	return (entry != null);
    }

    public Object nextElement() {
        if (entry == null) {
	    while ((index-- > 0) && ((entry = table[index]) == null)) {
		// continue the search
	    }
	}
	if (entry != null) {
	    DiscriminatorTableEntry e = entry;
	    entry = e.next;
	    return keys ? e.key : e.value;
	}
	throw new NoSuchElementException("DiscriminatorTableEnumerator");
    }

}
