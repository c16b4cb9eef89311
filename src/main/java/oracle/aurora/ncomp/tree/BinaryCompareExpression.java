/*
 * Shared base of comparison nodes; its package-private constructor takes each subclass's operator
 * code.
 */
package oracle.aurora.ncomp.tree;

/**
 * A comparison: < <= > >=.
 */

public
class BinaryCompareExpression extends BinaryExpression {
    BinaryCompareExpression(int op, int where, Expression left, Expression right) {
	super(op, where, left, right);
    }
}
