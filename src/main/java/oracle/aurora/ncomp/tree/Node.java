package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A node of an expression or statement tree: its operator code (one of the Constants) and its
 * position in the source.
 */

public
class Node extends Syntax {
    protected int op;
    protected int where;

    Node(int op, int where) {
	this.op = op;
	this.where = where;
    }

    public int getOp() {
	return op;
    }

    public int getWhere() {
	return where;
    }

    /**
     * Convert an expression to a type while checking; conversions are not implemented.
     */
    Expression convert(Environment env, Context ctx, Type t, Expression f) {
	throw new CompilerError("convert");
    }

    /** Print statistics about this node; nodes have none of their own. */
    public void printStatistics(SourcePrintStream out) {
    }

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new CompilerError("clone");
	}
    }
}
