/*
 * Node for left && right; only two boolean literals fold, other literal kinds stay unfolded.
 */
package oracle.aurora.ncomp.tree;

/**
 * left && right
 */

public
class AndExpression extends BinaryExpression {
    public AndExpression(int where, Expression left, Expression right) {
	super(AND, where, left, right);
    }

    Expression eval(boolean a, boolean b) {
	return new BooleanExpression(where, a && b);
    }
}
