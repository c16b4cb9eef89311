/*
 * Node for left <<= right; evaluate returns it unchanged, as no eval is defined.
 */
package oracle.aurora.ncomp.tree;

/**
 * left <<= right
 */

public
class AssignShiftLeftExpression extends BinaryExpression {
    public AssignShiftLeftExpression(int where, Expression left, Expression right) {
	super(ASGLSHIFT, where, left, right);
    }
}
