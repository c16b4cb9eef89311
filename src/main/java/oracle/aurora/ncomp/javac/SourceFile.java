package oracle.aurora.ncomp.javac;

import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * A file to be written: a header comment and the syntax elements of the file, in order.
 */

public
class SourceFile extends Syntax {
    protected String name;
    protected Documentation header;
    protected Vector contents = new Vector();

    public SourceFile(String name, Documentation header) {
	this.name = name;
	this.header = header;
    }

    public String getName() {
	return name;
    }

    /** Append an element; null is ignored.  Returns this file, so adds can be chained. */
    public SourceFile add(Syntax s) {
	if (s != null) {
	    contents.addElement(s);
	}
	return this;
    }

    /** Append elements, in order; nulls are ignored. */
    public SourceFile add(Syntax s[]) {
	for (int i = 0; s != null && i < s.length; i++) {
	    add(s[i]);
	}
	return this;
    }

    /** The header, then each element. */
    public void print(SourcePrintStream out) {
	if (header != null) {
	    header.print(out);
	}
	printContents(out);
	out.indent();
    }

    protected void printContents(SourcePrintStream out) {
	for (Enumeration e = contents.elements(); e.hasMoreElements(); ) {
	    ((Syntax)e.nextElement()).print(out);
	}
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	for (int i = 0; i < contents.size(); i++) {
	    contents.setElementAt(w.follow((Syntax)contents.elementAt(i)), i);
	}
    }
}
