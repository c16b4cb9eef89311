/*
 * Reuses all of Include and changes only how the file name is delimited.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.Identifier;

/**
 * This class defines a #include of a C header file that you can expect
 * is in the system directories.
 */

public
class IncludeSystem extends Include {

    public IncludeSystem(String f, Identifier file) {
	super(f, file);
    }

    public IncludeSystem(String f, String file) {
	super(f, file);
    }

    protected String getFileSpecifier() {
	// For a file foo this yields <foo.h>, the angle-bracket form.
	return "<" + getFile() + ".h>";
    }
	
}
