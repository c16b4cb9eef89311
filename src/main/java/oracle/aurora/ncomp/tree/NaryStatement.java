package oracle.aurora.ncomp.tree;

/**
 * A statement made of a list of statements.
 */

public
class NaryStatement extends Statement {
    protected Statement args[];

    protected NaryStatement(int op, int where, Statement args[]) {
	super(op, where);
	this.args = (args == null) ? new Statement[0] : args;
    }

    public Statement[] getStatements() {
	return args;
    }

    public void setStatements(Statement args[]) {
	this.args = args;
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	args = w.follow(args);
    }

    /**
     * A copy has its own list, so that a walker that replaces the elements of the copy (as
     * DefaultWalker does on the copy it traverses) leaves this node as it was.
     */
    public Object clone() {
	NaryStatement n = (NaryStatement)super.clone();
	n.args = (Statement[])args.clone();
	return n;
    }
}
