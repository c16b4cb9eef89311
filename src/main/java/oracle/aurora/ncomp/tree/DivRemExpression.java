/*
 * Shared base for division and remainder nodes, passing each subclass's operator code up.
 */
package oracle.aurora.ncomp.tree;

/**
 * A division or remainder.
 */

public
class DivRemExpression extends BinaryArithmeticExpression {
    DivRemExpression(int op, int where, Expression left, Expression right) {
	super(op, where, left, right);
    }
}
