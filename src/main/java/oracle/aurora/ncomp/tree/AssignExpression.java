/*
 * Node for plain assignment left = right; no literal folding applies to it.
 */
package oracle.aurora.ncomp.tree;

/**
 * left = right
 */

public
class AssignExpression extends BinaryExpression {
    public AssignExpression(int where, Expression left, Expression right) {
	super(ASSIGN, where, left, right);
    }
}
