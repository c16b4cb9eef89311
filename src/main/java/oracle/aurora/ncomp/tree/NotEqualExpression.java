/*
 * A != node whose eval overloads fold two literals of the same numeric or boolean type into a
 * boolean literal.
 */
package oracle.aurora.ncomp.tree;

/**
 * left != right
 */

public
class NotEqualExpression extends BinaryExpression {
    public NotEqualExpression(int where, Expression left, Expression right) {
	super(NE, where, left, right);
    }

    Expression eval(int a, int b) {
	return new BooleanExpression(where, a != b);
    }

    Expression eval(long a, long b) {
	return new BooleanExpression(where, a != b);
    }

    Expression eval(float a, float b) {
	// Float comparison follows IEEE rules, so NaN != NaN folds to true and 0.0f != -0.0f folds to
	// false.
	return new BooleanExpression(where, a != b);
    }

    Expression eval(double a, double b) {
	return new BooleanExpression(where, a != b);
    }

    Expression eval(boolean a, boolean b) {
	return new BooleanExpression(where, a != b);
    }
}
