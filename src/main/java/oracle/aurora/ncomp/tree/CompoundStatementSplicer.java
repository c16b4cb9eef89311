package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * Statements to be spliced into the block around them: they print without braces, each on its
 * own line.
 */

public
class CompoundStatementSplicer extends CompoundStatement {
    public CompoundStatementSplicer(int where, Statement args[]) {
	super(where, args);
    }

    public boolean isSplicer() {
	return true;
    }

    public void print(SourcePrintStream out) {
	print(this, out);
	printStatements(out, true);
    }

    protected void print_asTrailing(SourcePrintStream out) {
	out.pushIndent();
	out.indent();
	print(out);
	out.popIndent();
    }
}
