/*
 * Represents a preprocessor include whose target is a header identifier. print writes it only when
 * the identifier is set, using getFileSpecifier for the delimited file name.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * This class defines a #include declaration.
 */

public
class Include extends Directive {
    private Identifier file;

    public Include(String f, Identifier file) {
	super(f);
	this.file = file;
    }

    public Include(String f, String file) {
	this(f, Identifier.lookup(file));
    }

    public Identifier setFile(Identifier file) {
	return this.file = file;
    }

    public Identifier getFile() {
	return file;
    }

    public void print(SourcePrintStream o) {
	super.print(o);
	if (file != null) {
	    o.indent();
	    o.print("#include " + getFileSpecifier());
	}
    }

    protected String getFileSpecifier() {
	// For a file foo this returns "foo.h" including the quotes, so the .h suffix is always
	// appended; IncludeSystem overrides this to change the delimiters.
	return "\"" + file + ".h\"";
    }

}
