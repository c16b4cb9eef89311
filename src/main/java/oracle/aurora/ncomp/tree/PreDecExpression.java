/*
 * Prefix decrement node; its type is left null, and it prints in UnaryExpression's prefix form.
 */
package oracle.aurora.ncomp.tree;

/**
 * -- e
 */

public
class PreDecExpression extends UnaryExpression {
    public PreDecExpression(int where, Expression right) {
	super(PREDEC, where, null, right);
    }
}
