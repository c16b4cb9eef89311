/*
 * Node for left /= right; evaluate returns it unchanged, defining no eval.
 */
package oracle.aurora.ncomp.tree;

/**
 * left /= right
 */

public
class AssignDivideExpression extends BinaryExpression {
    public AssignDivideExpression(int where, Expression left, Expression right) {
	super(ASGDIV, where, left, right);
    }
}
