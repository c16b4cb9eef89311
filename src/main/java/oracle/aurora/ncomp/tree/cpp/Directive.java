package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * A preprocessor directive.  It may carry a note (what it is for), printed as a comment on the
 * line before it; subclasses print the directive itself on a line of its own.
 */

public
class Directive extends Syntax {
    protected String note;

    public Directive(String note) {
	this.note = note;
    }

    public void print(SourcePrintStream o) {
	if (note != null) {
	    o.indent();
	    o.print("/* " + note + " */");
	}
    }
}
