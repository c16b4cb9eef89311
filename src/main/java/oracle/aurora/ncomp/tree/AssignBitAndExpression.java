/*
 * Node for left &= right, built as a binary node with operator ASGBITAND.
 */
package oracle.aurora.ncomp.tree;

/**
 * left &= right
 */

public
class AssignBitAndExpression extends BinaryExpression {
    public AssignBitAndExpression(int where, Expression left, Expression right) {
	super(ASGBITAND, where, left, right);
    }
}
