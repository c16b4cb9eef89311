/*
 * A division node whose eval overloads fold two literals of one numeric type into a literal of
 * that type.
 */
package oracle.aurora.ncomp.tree;

/**
 * left / right
 */

public
class DivideExpression extends DivRemExpression {
    public DivideExpression(int where, Expression left, Expression right) {
	super(DIV, where, left, right);
    }

    Expression eval(int a, int b) {
	// Integer division truncates toward zero, so 7 / -2 folds to -3.
	return new IntExpression(where, a / b);
    }

    Expression eval(long a, long b) {
	return new LongExpression(where, a / b);
    }

    Expression eval(float a, float b) {
	return new FloatExpression(where, a / b);
    }

    Expression eval(double a, double b) {
	return new DoubleExpression(where, a / b);
    }
}
