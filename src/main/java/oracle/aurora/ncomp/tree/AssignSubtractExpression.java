/*
 * Node for left -= right; evaluate returns it unchanged, defining no eval.
 */
package oracle.aurora.ncomp.tree;

/**
 * left -= right
 */

public
class AssignSubtractExpression extends BinaryExpression {
    public AssignSubtractExpression(int where, Expression left, Expression right) {
	super(ASGSUB, where, left, right);
    }
}
