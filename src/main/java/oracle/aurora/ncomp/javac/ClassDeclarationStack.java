/*
 * Collects ClassDeclaration references in a growable array: the push overloads append one element,
 * a whole array, or a run of null slots and return the stack for chaining, and toArray hands back
 * exactly the pushed elements.
 */
package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.java.ClassDeclaration;

public class ClassDeclarationStack {
    private ClassDeclaration[] elementData;
    private int elementCount;

    public ClassDeclarationStack(int initialCapacity) {
	elementData = new ClassDeclaration[initialCapacity>0?initialCapacity:1];
    }

    public final int size() {
	return elementCount;
    }
    
    /**
     * A full array doubles in capacity, so a starting capacity of 1 grows 1, 2, 4, 8.
     */
    private void grow() {
	grow(elementData.length);
    }

    private void grow(int incr) {
	ClassDeclaration[] olda = elementData;
	elementData = new ClassDeclaration[elementData.length + incr];
	System.arraycopy(olda, 0, elementData, 0, elementCount);
    }

    public ClassDeclaration[] toArray() {
	// When the array is exactly full, its own object is returned rather than a copy.
	if (elementData.length == elementCount) {
	    return elementData;
	}
	ClassDeclaration newData[] = new ClassDeclaration[elementCount];
	System.arraycopy(elementData, 0, newData, 0, elementCount);
	return newData;
    }

    public ClassDeclarationStack push(ClassDeclaration obj) {
        if (elementCount >= elementData.length) {
	    grow();
	}
	elementData[elementCount++] = obj;
	return this;
    }

    public ClassDeclarationStack push(ClassDeclaration[] decls) {
	if (decls!=null) {
	    int incr = decls.length+elementCount - elementData.length;
	    if (incr>0) {
		grow(incr);
	    }
	    System.arraycopy(decls, 0, elementData, elementCount, decls.length);
	    elementCount += decls.length;
	}
	return this;
    }

    public ClassDeclarationStack push(int n) {
	return push(new ClassDeclaration[n]);
    }
}
