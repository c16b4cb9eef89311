/*
 * Same growable append-only array as for class declarations, holding Expression references; the
 * shown methods only add elements and never remove them.
 */
package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.tree.Expression;

public class ExpressionStack {
    private Expression[] elementData;
    private int elementCount;

    /**
     * A non-positive capacity is raised to 1 so that doubling in grow() always yields room for one
     * more element.
     */
    public ExpressionStack(int initialCapacity) {
	elementData = new Expression[initialCapacity>0?initialCapacity:1];
    }

    public final int size() {
	return elementCount;
    }
    
    private void grow() {
	grow(elementData.length);
    }

    private void grow(int incr) {
	Expression[] olda = elementData;
	elementData = new Expression[elementData.length + incr];
	System.arraycopy(olda, 0, elementData, 0, elementCount);
    }

    public Expression[] toArray() {
	if (elementData.length == elementCount) {
	    return elementData;
	}
	Expression newData[] = new Expression[elementCount];
	System.arraycopy(elementData, 0, newData, 0, elementCount);
	return newData;
    }

    public ExpressionStack push(Expression obj) {
        if (elementCount >= elementData.length) {
	    grow();
	}
	elementData[elementCount++] = obj;
	return this;
    }

    public ExpressionStack push(Expression[] exprs) {
	if (exprs!=null) {
	    // Grows by just the shortfall: capacity 4 with 3 elements and 5 incoming gives incr 4, for
	    // exactly 8 slots.
	    int incr = exprs.length+elementCount - elementData.length;
	    if (incr>0) {
		grow(incr);
	    }
	    System.arraycopy(exprs, 0, elementData, elementCount, exprs.length);
	    elementCount += exprs.length;
	}
	return this;
    }

    /**
     * Reserves n slots by appending a fresh array whose elements are all null.
     */
    public ExpressionStack push(int n) {
	return push(new Expression[n]);
    }
}
