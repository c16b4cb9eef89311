/*
 * The array type of an element type, which prints itself as Java source text.
 */
package oracle.aurora.ncomp.java;

/**
 * The type of arrays of an element type.
 */

public
class ArrayType extends Type {
    protected Type elemType;

    ArrayType(String typeSig, Type elemType) {
	super(TC_ARRAY, typeSig);
	this.elemType = elemType;
    }

    public Type getElementType() {
	return elemType;
    }

    public String typeString(String id, boolean abbrev, boolean ret) {
	// The element is printed without a name, then "[]" is added; with an id of "x" the result is
	// "<element>[] x".
	String s = elemType.typeString("", abbrev, ret) + "[]";
	return (id.length() > 0) ? s + " " + id : s;
    }
}
