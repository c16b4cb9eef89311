/*
 * A >= node whose eval overloads fold two literals of one numeric type into a boolean literal.
 */
package oracle.aurora.ncomp.tree;

/**
 * left >= right
 */

public
class GreaterOrEqualExpression extends BinaryCompareExpression {
    public GreaterOrEqualExpression(int where, Expression left, Expression right) {
	super(GE, where, left, right);
    }

    Expression eval(int a, int b) {
	return new BooleanExpression(where, a >= b);
    }

    Expression eval(long a, long b) {
	return new BooleanExpression(where, a >= b);
    }

    Expression eval(float a, float b) {
	// Any comparison with NaN folds to false, so even NaN >= NaN is false.
	return new BooleanExpression(where, a >= b);
    }

    Expression eval(double a, double b) {
	return new BooleanExpression(where, a >= b);
    }
}
