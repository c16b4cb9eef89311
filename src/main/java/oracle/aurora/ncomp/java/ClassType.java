/*
 * Keeps the class name of a class type and prints it in full or abbreviated, with an optional
 * declarator name after it.
 */
package oracle.aurora.ncomp.java;

/**
 * The type of instances of a class.
 */

public
class ClassType extends Type {
    protected Identifier className;

    public ClassType(String typeSig, Identifier className) {
	super(TC_CLASS, typeSig);
	this.className = className;
    }

    public Identifier getClassName() {
	return className;
    }

    public String typeString(String id, boolean abbrev, boolean ret) {
	String s = (abbrev ? className.getName() : className).toString();
	// An empty id gives the bare name; otherwise a space joins them, so "p.A" with "x" prints "p.A
	// x".
	return (id.length() > 0) ? s + " " + id : s;
    }
}
