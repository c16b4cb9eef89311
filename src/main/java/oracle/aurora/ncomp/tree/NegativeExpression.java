/*
 * A unary minus node whose type is left null at construction.
 */
package oracle.aurora.ncomp.tree;

/**
 * - e
 */

public
class NegativeExpression extends UnaryExpression {
    public NegativeExpression(int where, Expression right) {
	super(NEG, where, null, right);
    }
}
