package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.c.File;

/**
 * A C header file whose contents are read only once:
 * #ifndef GUARD / #define GUARD / contents / #endif
 */

public
class GuardedHeaderFile extends File {
    private Identifier guard;

    public GuardedHeaderFile(String name, String header, Identifier guard) {
	super(name, header);
	this.guard = guard;
    }

    public void print(SourcePrintStream o) {
	if (header != null) {
	    header.print(o);
	}
	o.indent();
	o.print("#ifndef " + guard);
	o.indent();
	o.print("#define " + guard);
	printContents(o);
	o.indent();
	o.indent();
	o.print("#endif /* " + guard + " */");
	o.indent();
    }
}
