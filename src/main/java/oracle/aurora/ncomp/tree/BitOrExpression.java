/*
 * Node for left | right; two int, long or boolean literals fold into one literal, so 6 | 3 becomes
 * 7 and true | false becomes true.
 */
package oracle.aurora.ncomp.tree;

/**
 * left | right
 */

public
class BitOrExpression extends BinaryExpression {
    public BitOrExpression(int where, Expression left, Expression right) {
	super(BITOR, where, left, right);
    }

    Expression eval(int a, int b) {
	return new IntExpression(where, a | b);
    }

    Expression eval(long a, long b) {
	return new LongExpression(where, a | b);
    }

    Expression eval(boolean a, boolean b) {
	return new BooleanExpression(where, a | b);
    }
}
