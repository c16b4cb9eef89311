package oracle.aurora.ncomp.java;

/**
 * A class could not be found.
 */

public
class ClassNotFound extends Exception {
    /** The name of the class that was not found. */
    public Identifier name;

    public ClassNotFound(Identifier name) {
	super(name.toString());
	this.name = name;
    }
}
