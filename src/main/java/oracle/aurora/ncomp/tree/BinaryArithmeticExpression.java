/*
 * Shared base of arithmetic operator nodes; its package-private constructor takes each subclass's
 * operator code.
 */
package oracle.aurora.ncomp.tree;

/**
 * A arithmetic operator: + - * / %.
 */

public
class BinaryArithmeticExpression extends BinaryExpression {
    BinaryArithmeticExpression(int op, int where, Expression left, Expression right) {
	super(op, where, left, right);
    }
}
