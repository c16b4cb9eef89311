/*
 * Unary node for postfix increment.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * e++
 */

public
class PostIncExpression extends UnaryExpression {
    public PostIncExpression(int where, Expression right) {
	super(POSTINC, where, null, right);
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
