/*
 * Node for left *= right; evaluate returns it unchanged, defining no eval.
 */
package oracle.aurora.ncomp.tree;

/**
 * left *= right
 */

public
class AssignMultiplyExpression extends BinaryExpression {
    public AssignMultiplyExpression(int where, Expression left, Expression right) {
	super(ASGMUL, where, left, right);
    }
}
