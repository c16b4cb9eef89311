package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * This class defines a #pragma declaration.
 */

public
class Pragma extends Directive {
    private Identifier name;

    public Pragma(String f, Identifier name) {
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
	    o.print("#pragma " + name);
	}
	String oldLineBreak = o.getLineBreak();
	// While print_primary runs, a line break becomes a space, backslash and newline, so multi-line
	// output stays one continued directive; the old break is restored afterward.
	o.setLineBreak(" \\\n");
	print_primary(o);
	o.setLineBreak(oldLineBreak);
    }

    protected void print_primary(SourcePrintStream o) {
    }

}
