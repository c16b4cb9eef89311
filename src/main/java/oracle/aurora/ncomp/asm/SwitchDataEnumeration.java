package oracle.aurora.ncomp.asm;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 *
 * A helper class used by SwitchData to return a sorted enumeration
 * of the integers stored in the Hashtable passed into this class.
 *
 */

class SwitchDataEnumeration implements Enumeration {
    private Integer[]	table;			// stores keys in table
    private int		current_index = 0;	// current index

    /*
     * Create an enumeration of the integers given in tab
     * and sort them in ascending order.
     */
    SwitchDataEnumeration(Hashtable tab) {
	// The array size is taken from size() before the keys are copied in, so the table must not
	// change during this constructor.
	table		= new Integer[tab.size()];
	int i = 0;
	for (Enumeration e = tab.keys() ; e.hasMoreElements() ;) {
	    table[i++] = (Integer)e.nextElement();
	}

	sortTable();
	current_index = 0;
    }

    /*
     * Returns true if the enumeration has more elements.
     */
    public boolean hasMoreElements() {
	return (current_index < table.length);
    }

    /*
     * Returns the next Integer.
     */
    public Object nextElement() {
	// Calling this past the end throws ArrayIndexOutOfBoundsException, not NoSuchElementException.
	return table[current_index++];
    }

    /*
     * Sorts the table in ascending order (bubble sort, n^2).
     */
    private void sortTable() {
	// The passes repeat until one makes no swap; i is 1 only when a full pass finds nothing out of
	// order.
	int i=1;
	Integer[] local_table = table;
	do {
	    i = 1;
	    // Each downward pass bubbles the smallest remaining value toward the front. An empty or
	    // one-element table leaves the loop without a swap.
	    for (int j = table.length - 1; j > 0; j--) {
		if (local_table[j-1].intValue() > local_table[j].intValue()) {
		    Integer temp = local_table[j];
		    local_table[j] = local_table[j-1];
		    local_table[j-1] = temp;
		    i = 0;
		}
	    }
	} while (i == 0);
    }
}
