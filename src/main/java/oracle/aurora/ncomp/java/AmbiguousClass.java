package oracle.aurora.ncomp.java;

/**
 * A short class name names classes of two imported packages.
 */

public
class AmbiguousClass extends Exception {
    public Identifier name1;
    public Identifier name2;

    public AmbiguousClass(Identifier name1, Identifier name2) {
	super(name1 + " and " + name2);
	this.name1 = name1;
	this.name2 = name2;
    }
}
