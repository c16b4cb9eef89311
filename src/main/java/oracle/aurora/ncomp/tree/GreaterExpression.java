/*
 * A > node whose eval overloads fold two literals of one numeric type into a boolean literal.
 */
package oracle.aurora.ncomp.tree;

/**
 * left > right
 */

public
class GreaterExpression extends BinaryCompareExpression {
    public GreaterExpression(int where, Expression left, Expression right) {
	super(GT, where, left, right);
    }

    Expression eval(int a, int b) {
	return new BooleanExpression(where, a > b);
    }

    Expression eval(long a, long b) {
	return new BooleanExpression(where, a > b);
    }

    Expression eval(float a, float b) {
	// Any comparison with NaN folds to false, so NaN > 1.0f is false.
	return new BooleanExpression(where, a > b);
    }

    Expression eval(double a, double b) {
	return new BooleanExpression(where, a > b);
    }
}
