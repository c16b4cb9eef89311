/*
 * Node for left += right; with no eval defined, evaluate never folds it.
 */
package oracle.aurora.ncomp.tree;

/**
 * left += right
 */

public
class AssignAddExpression extends BinaryExpression {
    public AssignAddExpression(int where, Expression left, Expression right) {
	super(ASGADD, where, left, right);
    }
}
