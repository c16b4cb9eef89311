package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A C comment at the end of the current line.
 */

public
class TrailingComment extends Comment {
    public TrailingComment(String text) {
	super(text);
    }

    protected void printLeadingNewLines(SourcePrintStream out) {
	out.print(" ");
    }
}
