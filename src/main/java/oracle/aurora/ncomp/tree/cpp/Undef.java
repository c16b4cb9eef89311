/*
 * Represents an undef of one name; nothing beyond the superclass output is printed when the name
 * is null.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * This class defines a #undef directive.
 */

public
class Undef extends Directive {
    private Identifier name;

    public Undef(String f, Identifier name) {
	super(f);
	this.name = name;
    }

    public Identifier setName(Identifier name) {
	this.name = name;
	return name;
    }

    public Identifier getName() {
	return name;
    }

    public void print(SourcePrintStream o) {
	super.print(o);
	if (name != null) {
	    o.indent();
	    // Two spaces follow the keyword, so the output reads #undef followed by a double gap and
	    // the name.
	    o.print("#undef  " + name);
	}
    }

}
