/*
 * Node for left >>= right; evaluate returns it unchanged, as no eval is defined.
 */
package oracle.aurora.ncomp.tree;

/**
 * left >>= right
 */

public
class AssignShiftRightExpression extends BinaryExpression {
    public AssignShiftRightExpression(int where, Expression left, Expression right) {
	super(ASGRSHIFT, where, left, right);
    }
}
