/*
 * Prefix increment node; its type is left null, and it prints in UnaryExpression's prefix form.
 */
package oracle.aurora.ncomp.tree;

/**
 * ++ e
 */

public
class PreIncExpression extends UnaryExpression {
    public PreIncExpression(int where, Expression right) {
	super(PREINC, where, null, right);
    }
}
