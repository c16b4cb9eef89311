/*
 * Adds nothing to Include; both constructors forward to it, so it prints the quoted "name.h" form.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.Identifier;

/**
 * This class defines a #include declaration.
 */

public
class PoundInclude extends Include {

    public PoundInclude(String f, Identifier file) {
	super(f, file);
    }

    public PoundInclude(String f, String file) {
	super(f, file);
    }

}
