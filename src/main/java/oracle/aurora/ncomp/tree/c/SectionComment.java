package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A C comment that opens a section: a box of stars.
 */

public
class SectionComment extends Comment {
    public SectionComment(String text) {
	super(text);
    }

    public void print(SourcePrintStream out) {
	out.indent();
	printBox(out, "*");
    }
}
