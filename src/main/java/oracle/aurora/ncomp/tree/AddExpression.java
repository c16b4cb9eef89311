/*
 * Node for left + right; evaluate folds two literals of one kind through these eval overloads into
 * a new literal at the same position.
 */
package oracle.aurora.ncomp.tree;

/**
 * left + right
 */

public
class AddExpression extends BinaryArithmeticExpression {
    public AddExpression(int where, Expression left, Expression right) {
	super(ADD, where, left, right);
    }

    /**
     * Overflow wraps as Java int addition does: 2147483647 + 1 folds to -2147483648.
     */
    Expression eval(int a, int b) {
	return new IntExpression(where, a + b);
    }

    Expression eval(long a, long b) {
	return new LongExpression(where, a + b);
    }

    Expression eval(float a, float b) {
	return new FloatExpression(where, a + b);
    }

    Expression eval(double a, double b) {
	return new DoubleExpression(where, a + b);
    }

    /**
     * Two string literals join: "a" + "b" folds to "ab".
     */
    Expression eval(String a, String b) {
	return new StringExpression(where, a + b);
    }
}
