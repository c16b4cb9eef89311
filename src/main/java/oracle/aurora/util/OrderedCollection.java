package oracle.aurora.util;

import java.lang.reflect.Array;

/**
 * A growable sequence of objects stored in a circular array.
 * <p>
 * A OC contains several basic groups of methods:
 * <blockquote>
 *  <dl>
 *    <dt><b>Enumerators</b>
 *    <dd>
 *    <blockquote>
 *      Upon request, the OC constructs a Cursor
 *      which can enumerate it.
 *    </blockquote>
 *  </dl>
 *  <dl>
 *    <dt><b>Object enumerators</b>
 *    <dd>
 *    <blockquote>
 *      Upon request, the OC constructs a single-dimension
 *      array containing references to its enumerands.
 *    </blockquote>
 *  </dl>
 *  <dl>
 *    <dt><b>Element accessors</b>
 *    <dd>
 *    <blockquote>
 *      The set of elements within a OC may be individually
 *      accessed by presenting a numeric index as an argument.
 *    </blockquote>
 *  </dl>
 *  <dl>
 *    <dt><b>Element head (element at index = 0) accessors</b>
 *  </dl>
 *  <dl>
 *    <dt><b>Element tail (element at index = last) accessors</b>
 *  </dl>
 *</blockquote>
 *  In this implementation updating the OC's head or tail is <i>amortized</i>
 *  <i>order(1)</i>, reading or updating an arbitrary element is an
 *  <i>order(1)</i> operation, and enumerating all elements is an
 *  <i>order(n)</i> operation.
 * @see Cursor
 */

public class OrderedCollection {

    public int getSize() { return size; }
    public boolean isEmpty() { return size == 0; }

    public int getCapacity() { return data.length; }

    public OrderedCollection() 
    {
	this(defCap);
    }
    
    public OrderedCollection(int initCap) 
    {
        // Requests below minCap are raised to minCap (3).
        if (initCap < minCap)
	    initCap = minCap;
        size = 0;
	first = 0;
        data = new Object[initCap];
    }

    public OrderedCollection(OrderedCollection src) 
    {
        // The copy is packed so its first element is at slot 0, whatever first was in the source.
        data = new Object[Math.max(minCap, src.size)];

	if (src.size > 0) {
	    // The stored elements do not wrap when first is below the slot just past the last element.
	    // A full array where first is 0 also takes the else branch, where the second copy has
	    // length 0.
	    if (src.first < (src.first + src.size) % src.data.length) {
		System.arraycopy(src.data, src.first, data, 0, src.size);
	    } else {
		// Wrapped case: copy from first to the end of the array, then the rest from slot 0. For
		// example, with length 5, first 3 and size 4, two elements are copied, then two more.
		int toCopy = src.data.length - src.first;
		System.arraycopy(src.data, src.first, data, 0, toCopy);
		System.arraycopy(src.data, 0, data, toCopy, src.size - toCopy);
	    }
	}
        size = src.size;
	first = 0;
    }

    public OrderedCollection(Object[] objs)
    {
        // The elements are copied into a new array, so later changes to objs do not affect this
        // collection.
        data = new Object[Math.max(minCap, objs.length)];
	System.arraycopy(objs, 0, data, 0, objs.length);
        size = objs.length;
	first = 0;
    }

    /**
     * Get a cursor which enumerates this OrderedCollection's set of stored objects.
     * Each call constructs a new cursor.
     * @return A cursor which can enumerate this OrderedCollection's set of stored objects.
     */
    public Cursor enumerate()
    {
	return new OrderedCollectionCursor(this);
    }

    public Object[] getObjects() 
    {
	Object[] result = new Object[size];
	getObjects(result);
	return result;
    }

    public Object[] getObjects(Class componentType) 
    {
	Object[] result =
	    (Object[])Array.newInstance(componentType, size);
	getObjects(result);
	return result;
    }

    public void getObjects(Object[] array) 
    {
	// A short array receives only the first array.length elements; any extra slots are left as
	// they were.
	int toCopy = Math.min(size, array.length);
	int length = Math.min(data.length - first, toCopy);
	System.arraycopy(data, first, array, 0, length);
	if (length < toCopy)
	    System.arraycopy(data, 0, array, length, toCopy - length);
    }

    public Object elementAt(int idx) 
    {
        // The check rejects any idx outside 0 to size - 1, so elementAt(size) raises an error
        // rather than reading the slot that follows the last element.
        if (idx >= size || idx < 0)
            referenceError(idx);
        return data[(first + idx) % data.length];
    }

    public final Object firstElement() 
    {
        return elementAt(0);
    }

    public final Object peek() 
    {
        return elementAt(0);
    }

    public final Object lastElement() 
    {
        return elementAt(size - 1);
    }

    public Object setElementAt(Object obj, int idx) 
    {
        if (idx >= size || idx < 0)
            referenceError(idx);
	// Maps a logical index to its physical slot. For example, with first 8 and length 10, index 3
	// is slot 1.
	int ridx = (first + idx) % data.length;
        Object result = data[ridx];
        data[ridx] = obj;
        return result;
    }

    public final Object setFirstElement(Object obj) 
    {
        return setElementAt(obj, 0);
    }

    public void addFirstElement(Object obj) 
    {
        if (size >= data.length)
            grow();
	// Adding 'data.length' before taking the modulus keeps the result non-negative when first is
	// 0.
	first = (first - 1 + data.length) % data.length;
        data[first] = obj;
        size++;
    }

    public final void push(Object obj) 
    {
        addFirstElement(obj);
    }

    public Object removeFirstElement() 
    {
        Object result = elementAt(0);
        // Clears the slot before moving first, so the collection drops its reference to the
        // removed object.
        setElementAt(null, 0);
	first = (first + 1) % data.length;
        size--;
        return result;
    }

    public void removeFirstElements(int n) 
    {
        for (int i = 0; i < n; i++)
            setElementAt(null, i);
	// No size check is made, so n must not be greater than size.
	first = (first + n) % data.length;
        size -= n;
    }

    public final Object pop() 
    {
        return removeFirstElement();
    }

    public void addLastElement(Object obj) 
    {
        if (size >= data.length)
            grow();
	// size++ is evaluated inside the index expression, so the new element goes in the slot just
	// past the old last element.
	data[(first + size++) % data.length] = obj;
    }

    public final void append(Object obj) 
    {
        addLastElement(obj);
    }

    public Object removeLastElement() 
    {
        if (size <= 0)
            referenceError(0);
        Object result = elementAt(size - 1);
        setElementAt(null, size - 1);
        size--;
        return result;
    }

    public void removeLastElements(int n) 
    {
        // Nulls the last n slots from the top down to size - n. n must not be greater than size.
        for (int i = size - n; i < size; i++)
            setElementAt(null, i);
        size -= n;
    }

    public void clear()
    {
	removeLastElements(size);
    }

    public final Object truncate() 
    {
        return removeLastElement();
    }
          
    protected void referenceError(int idx) 
    {
        throw new ArrayIndexOutOfBoundsException
	    ("index: " + idx + " out of bounds: " + size);
    }

    protected void grow() 
    {
        // The new capacity is 1.6 times size. For example, a full array of 10 grows to 16.
        // Elements are copied in logical order, which unwraps them so first becomes 0.
        Object[] newData = new Object[Math.round(growthFactor * size)];
        for (int i = 0; i < size; i++)
            newData[i] = elementAt(i);
	data = newData;
	first= 0;
    }

    protected Object[] data;
    protected int size;
    protected int first;	// The index of the first element
    protected static final float growthFactor = 1.6f;
    protected static final int defCap = 10;
    protected static final int minCap = 3;

    protected static void printInts(OrderedCollection oc)
    {
	System.out.print("(");
	for (int i = 0; i < oc.getSize(); i++)
	    System.out.print(" " + ((Integer)oc.elementAt(i)).intValue());
	System.out.println(" )");
    }

    public static void main(String[] args)
    {
	// Capacity 3 makes the collection wrap and grow several times. The cursor then checks that the
	// elements read -2 through 6 in order.
	OrderedCollection oc = new OrderedCollection(3);

	printInts(oc);
	oc.addFirstElement(new Integer(1));
	printInts(oc);
	oc.addLastElement(new Integer(2));
	printInts(oc);
	oc.addFirstElement(new Integer(0));
	printInts(oc);
	oc.addLastElement(new Integer(3));
	printInts(oc);
	oc.removeFirstElement();
	printInts(oc);
	oc.removeLastElement();
	printInts(oc);
	oc.addFirstElement(new Integer(0));
	printInts(oc);
	oc.addLastElement(new Integer(3));
	printInts(oc);
	oc.addLastElement(new Integer(4));
	printInts(oc);
	oc.addFirstElement(new Integer(-1));
	printInts(oc);
	oc.addLastElement(new Integer(5));
	printInts(oc);
	oc.addFirstElement(new Integer(-2));
	printInts(oc);
	oc.addLastElement(new Integer(6));
	printInts(oc);

	int i;
	boolean result = true;
	int expected = -2;
	Cursor curs = oc.enumerate();

	while (curs.next())
	    if ((i = ((Integer)curs.get()).intValue()) != expected++) {
		System.err.println("Error - expected: " + (expected - 1) +
		    ", got: " + i);
		result = false;
	    }
	System.out.println("Test " + (result ? "passed" : "failed"));
    }
}
