/*
 * Binary tree node for the short-circuit boolean or.
 */
package oracle.aurora.ncomp.tree;

/**
 * left || right
 */

public
class OrExpression extends BinaryExpression {
    public OrExpression(int where, Expression left, Expression right) {
	super(OR, where, left, right);
    }

    /**
     * Folds two known boolean operands into one boolean constant at this node's position.
     */
    Expression eval(boolean a, boolean b) {
	return new BooleanExpression(where, a || b);
    }
}
