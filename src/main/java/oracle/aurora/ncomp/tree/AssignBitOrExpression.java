/*
 * Node for left |= right; evaluate returns it unchanged, defining no eval.
 */
package oracle.aurora.ncomp.tree;

/**
 * left |= right
 */

public
class AssignBitOrExpression extends BinaryExpression {
    public AssignBitOrExpression(int where, Expression left, Expression right) {
	super(ASGBITOR, where, left, right);
    }
}
