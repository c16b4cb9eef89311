/*
 * Node for left ^= right; evaluate returns it unchanged, defining no eval.
 */
package oracle.aurora.ncomp.tree;

/**
 * left ^= right
 */

public
class AssignBitXorExpression extends BinaryExpression {
    public AssignBitXorExpression(int where, Expression left, Expression right) {
	super(ASGBITXOR, where, left, right);
    }
}
