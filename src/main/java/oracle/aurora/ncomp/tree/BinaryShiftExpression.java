/*
 * Shared base of shift nodes; its package-private constructor takes the subclass's operator code.
 */
package oracle.aurora.ncomp.tree;

/**
 * A shift: << >> >>>.
 */

public
class BinaryShiftExpression extends BinaryExpression {
    BinaryShiftExpression(int op, int where, Expression left, Expression right) {
	super(op, where, left, right);
    }
}
