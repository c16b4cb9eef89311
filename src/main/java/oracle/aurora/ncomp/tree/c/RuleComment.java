package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A C comment set off by rules of dashes above and below.
 */

public
class RuleComment extends Comment {
    public RuleComment(String text) {
	super(text);
    }

    public void print(SourcePrintStream out) {
	printBox(out, "-");
    }
}
