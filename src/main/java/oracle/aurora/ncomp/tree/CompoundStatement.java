package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A block: { s1 s2 ... }, each statement on its own line.  Statements that are not visible
 * (empty expression statements) are left out.
 */

public
class CompoundStatement extends NaryStatement {
    public CompoundStatement(int where, Statement args[]) {
	super(STAT, where, args);
    }

    /** A block is visible when one of its statements is. */
    public boolean isVisible() {
	for (int i = 0; i < args.length; i++) {
	    if (args[i] != null && args[i].isVisible()) {
		return true;
	    }
	}
	return false;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	out.print("{");
	out.pushIndent();
	printStatements(out, false);
	out.popIndent();
	out.indent();
	out.print("}");
    }

    /** Print the visible statements, each on a new line except a first one that has its line. */
    void printStatements(SourcePrintStream out, boolean firstOnThisLine) {
	for (int i = 0; i < args.length; i++) {
	    if (args[i] != null && args[i].isVisible()) {
		if (!firstOnThisLine) {
		    out.indent();
		}
		firstOnThisLine = false;
		args[i].print(out);
	    }
	}
    }

    /** A block after "if (...)" or "else" opens on the same line. */
    protected void print_asTrailing(SourcePrintStream out) {
	if (KRStyleOpenBrace) {
	    out.print(" ");
	} else {
	    out.indent();
	}
	print(out);
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(args)));
    }
}
