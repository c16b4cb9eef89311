package oracle.aurora.compiler;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Sort an enumeration into another enumeration.
 * The sort is a stable mergesort.
 */
public class Sorter {
    /*
     * The object we'll use to compare objects of the enumeration.
     */
    Comparer comparer;
    /**
     * Create a Sorter specifying the comparator we will use.
     */
    public Sorter(Comparer comparer) {
	this.comparer = comparer;
    }
    /**
     * Resort an enumeration.
     */
    public Enumeration sort(Enumeration unsorted) {
	// The result list is also the returned enumeration; reading it consumes its nodes.
	List list = new List();
	// We need to accumulate the unsorted elements into a List
	// so we'll be able to move them around.
	while (unsorted.hasMoreElements()) {
	    list.addElement(unsorted.nextElement());
	}
	list.sort();
	return list;
    }
    /**
     * Local order singly-linked list to hold the output of the sort.
     */
    class List implements Enumeration {
	/**
	 * Class to hold list nodes.
	 */
	class ListNode {
	    /**
	     * Pointer to the next element in the list,
	     * or null if this is the last node in the list.
	     */
	    ListNode next;
	    /**
	     * The element (payload) in this node.
	     */
	    Object element;
	    ListNode(Object element, ListNode next) {
	        this.next = next;
	        this.element = element;
	    }
	}
	/**
	 * Empty list of nodes.
	 */
	List() {
	}
	/**
	 * create a list with one element on it.
	 */
	List(Object element) {
	    first = new ListNode(element, null);
	    last = first;
	}
	/**
	 * Pointer to the first element in the list, or null if the list
	 * is empty.
	 */
	ListNode first;
	/**
	 * Appends the argument to this; also, makes the argument empty
	 */
	void append(List rhs) {
	    // An empty or null rhs leaves this list unchanged.
	    if (rhs == null || rhs.first == null) {
	    } else if (first == null) {
		first = rhs.first;
		last = rhs.last;
	    } else {
	        last.next = rhs.first;
	        last = rhs.last;
	    }
	    // Clearing rhs keeps two lists from sharing nodes, since later appends would otherwise
	    // corrupt both.
	    if (rhs != null) {
		rhs.first = null;
		rhs.last = null;
	    }
	}
	/**
	 * Pointer to the last element in the list; null if the
	 * list is empty.
	 */
	ListNode last;
	/**
	 * Add a node to the end of the list.
	 */
	void addNode(ListNode n) {
	    // The node may come from another list, so its old link is cut before it becomes the tail.
	    n.next = null;
	    if (last == null) {
		first = n;
		last = n;
	    } else {
	        last.next = n;
	        last = n;
	    }
	}
	/**
	 * Add an element to the end of the list.
	 */
	void addElement(Object element) {
	    addNode(new ListNode(element, null));
	}
	/**
	 * Remove the first element from the list.
	 */
	ListNode head() {
	    ListNode n = first;
	    if (n != null) {
		first = n.next;
	    }
	    // Keeps last null whenever first is null, which addNode relies on.
	    if (first == null) {
		last = null;
	    }
	    return n;
	}
	/**
	 * Merges two sorted lists and returns the sorted
	 * result.  When the
	 * merge is finished, destroys the original lists
	 * so they can't accidentally be traversed.
	 */
	List merge(List other) {
	    // If one list is empty, the merge is easy.
	    if (other.first == null) {
		return this;
	    } else if (first == null) {
		return other;
	    }
	    // Initialize cursors for merging the two lists.
	    ListNode a = head();
	    ListNode b = other.head();
	    // By the time we get here, a and b are non-null.
	    List merged = new List();
	    // Repeat until one or the other runs out.
	    while (a != null && b != null) {
		// Only a strictly smaller element from other goes first, so equal elements keep this
		// list's order and the sort stays stable.
		if (comparer.lessThan(b.element, a.element)) {
		    merged.addNode(b); // put B's next element in Merged
		    b = other.head();     // advance B's cursor
		} else {
		    merged.addNode(a); // put a's next element in Merged
		    a = head();           // advance A's cursor
		}
	    }
	    // One or the other is now null or both are,
	    // so tack on the other list intact.
	    if (a == null) {
		merged.addNode(b);
		merged.append(other);
	    } else {
		merged.addNode(a);
		merged.append(this);
	    }
	    return merged;
	}
	/**
	 * Splits this in half.
	 * Modifies this to have the first half only,
	 * and returns a new List with the second half.
	 * The length of the first half is greater by one
	 * than the length of the second half when the
	 * original list had an odd number of elements.
	 */
	List split() {
	    if (first != null && first.next != null) {
		ListNode trailing = first;
		ListNode leading = trailing.next;
		// Leading moves two nodes for each step of trailing, so trailing stops at the middle; for
		// 5 nodes it stops on the third, leaving 3 and 2.
		while(leading!=null) {
		    leading = leading.next;
		    if (leading!=null) {
			leading = leading.next;
			trailing = trailing.next;
		    }
		}
		List secondHalf = new List();
		secondHalf.first = trailing.next;
		secondHalf.last = last;
		last = trailing;
		trailing.next = null; // split the list
		return secondHalf;
	    } else {
		return new List(); // empty list
	    }
	}
	/**
	 * Perform a merge sort on the elements. The elements are sorted
	 * using the comparison function of the enclosing Sorter.
	 * The prescription is to split the list in half, sort them
	 * recursively, and then merge the sorted sublists.
	 * This takes order(n*log(n)) time for a list of length n.
	 */ 
	void sort() {
	    // The split and merge below both need at least two nodes, and recursion stops here.
	    if (first == null || first.next == null) {
		return; // a 0 or 1 element list is already sorted.
	    }
	    List b = split();
	    sort();
	    b.sort();
	    // Merge takes the nodes out of both this and b, so the result is copied back into this.
	    List sorted = merge(b);
	    first = sorted.first;
	    last = sorted.last;
	}
	/**
	 * Return the next element, if any exists. It is an error
	 * to call this after hasMoreElements has returned false.
	 */
	public Object nextElement() {
	    if (first != null) {
		Object element = first.element;
		first = first.next;
		if (first == null) {
		    last = null;
		}
		return element;
	    } else {
		throw new NoSuchElementException();
	    }
	}
	/**
	 * Returns true if and only if there are more elements.
	 * Each call to nextElement returns one element and repeated
	 * invocations march towards the end of the iteration.
	 */
	public boolean hasMoreElements() {
	    return first != null;
	}
	/**
	 * Print the contents of a list to the debug output.
	 */
	void dbPrint(String what) {
	    Db.output(what);
	    Db.push();
	    ListNode n = first;
	    while (n != null) {
		Db.output(n.element.toString());
		n = n.next;
	    }
	    Db.pop();
	}
    }
    /**
     * Class to define the comparator function to determine
     * if one element in the enumeration is less than another.
     */
    public interface Comparer {
	/**
	 * returns true if LHS is less than RHS, false otherwise.
	 */
	boolean lessThan(Object lhs, Object rhs);
    }
}
