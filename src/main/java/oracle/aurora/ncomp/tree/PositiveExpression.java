/*
 * Unary plus node; its type is left null, and it prints in prefix form.
 */
package oracle.aurora.ncomp.tree;

/**
 * + e
 */

public
class PositiveExpression extends UnaryExpression {
    public PositiveExpression(int where, Expression right) {
	super(POS, where, null, right);
    }
}
