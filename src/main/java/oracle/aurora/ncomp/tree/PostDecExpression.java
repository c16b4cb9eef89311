/*
 * Unary node for postfix decrement.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * e--
 */

public
class PostDecExpression extends UnaryExpression {
    public PostDecExpression(int where, Expression right) {
	super(POSTDEC, where, null, right);
    }

    /**
     * Replaces the prefix printing of UnaryExpression: the operand comes first, at this node's
     * precedence, then the operator.
     */
    public void print(SourcePrintStream out) {
	print(out, right, precedence());
	out.print(opNames[op]);
    }
}
