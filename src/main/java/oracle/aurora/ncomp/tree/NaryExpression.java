package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;

/**
 * An expression with an operand (right, possibly none) and a list of arguments.
 */

public
class NaryExpression extends UnaryExpression {
    protected Expression args[];

    protected NaryExpression(int op, int where, Type type, Expression right, Expression args[]) {
	super(op, where, type, right);
	this.args = (args == null) ? new Expression[0] : args;
    }

    public Expression[] getArgs() {
	return args;
    }

    public void setArgs(Expression args[]) {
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
	NaryExpression n = (NaryExpression)super.clone();
	n.args = (Expression[])args.clone();
	return n;
    }
}
