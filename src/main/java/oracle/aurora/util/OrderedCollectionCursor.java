/*
 * Steps through an OrderedCollection by logical index, starting at -1 before the first element,
 * and reads each element through elementAt.
 */
package oracle.aurora.util;

import java.util.NoSuchElementException;

class OrderedCollectionCursor implements Cursor {
    public OrderedCollectionCursor(OrderedCollection oc)
    {
	this.oc = oc ;
	idx = -1;
    }

    public boolean next()
    {
	if (idx + 1 >= oc.size)
	    return false;
	idx++;
	return true;
    }

    public Object get()
    {
	// Throws before the first next, or once elements are removed at or below idx.
	if (idx < 0 || idx >= oc.size)
	    throw new NoSuchElementException();
        return oc.elementAt(idx);
    }

    public void reset()
    {
	idx = -1;
    }

    public int getIndex()
    {
	return idx;
    }

    protected OrderedCollection oc;
    protected int idx;
}
