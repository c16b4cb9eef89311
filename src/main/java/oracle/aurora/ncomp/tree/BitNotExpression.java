/*
 * Node for the bitwise complement of right; its type stays null here.
 */
package oracle.aurora.ncomp.tree;

/**
 * ~ e
 */

public
class BitNotExpression extends UnaryExpression {
    public BitNotExpression(int where, Expression right) {
	super(BITNOT, where, null, right);
    }
}
