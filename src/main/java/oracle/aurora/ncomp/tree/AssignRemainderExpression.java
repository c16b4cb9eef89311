/*
 * Node for left %= right; evaluate returns it unchanged, as no eval is defined.
 */
package oracle.aurora.ncomp.tree;

/**
 * left %= right
 */

public
class AssignRemainderExpression extends BinaryExpression {
    public AssignRemainderExpression(int where, Expression left, Expression right) {
	super(ASGREM, where, left, right);
    }
}
