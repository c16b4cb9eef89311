/*
 * Node for the unsigned shift assignment left >>>= right; evaluate returns it unchanged, defining
 * no eval.
 */
package oracle.aurora.ncomp.tree;

/**
 * left >>>= right
 */

public
class AssignUnsignedShiftRightExpression extends BinaryExpression {
    public AssignUnsignedShiftRightExpression(int where, Expression left, Expression right) {
	super(ASGURSHIFT, where, left, right);
    }
}
