package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * An expression with a left and a right operand, printed as "left op right".  Operators group
 * to the left, assignments to the right.
 */

public
class BinaryExpression extends UnaryExpression {
    protected Expression left;

    protected BinaryExpression(int op, int where, Type type, Expression left, Expression right) {
	super(op, where, type, right);
	this.left = left;
    }

    protected BinaryExpression(int op, int where, Expression left, Expression right) {
	this(op, where, null, left, right);
    }

    public Expression getLeft() {
	return left;
    }

    public void setLeft(Expression left) {
	this.left = left;
    }

    /**
     * Fold two literals of the same kind (as java/eval's Unify leaves them) with the eval method
     * of the operator; other operands are left as they are.
     */
    public Expression evaluate() {
	if (left instanceof IntegerExpression && right instanceof IntegerExpression) {
	    return eval(((IntegerExpression)left).value, ((IntegerExpression)right).value);
	}
	if (left instanceof LongExpression && right instanceof LongExpression) {
	    return eval(((LongExpression)left).value, ((LongExpression)right).value);
	}
	if (left instanceof FloatExpression && right instanceof FloatExpression) {
	    return eval(((FloatExpression)left).value, ((FloatExpression)right).value);
	}
	if (left instanceof DoubleExpression && right instanceof DoubleExpression) {
	    return eval(((DoubleExpression)left).value, ((DoubleExpression)right).value);
	}
	if (left instanceof BooleanExpression && right instanceof BooleanExpression) {
	    return eval(((BooleanExpression)left).value, ((BooleanExpression)right).value);
	}
	if (left instanceof StringExpression && right instanceof StringExpression) {
	    return eval(((StringExpression)left).value, ((StringExpression)right).value);
	}
	return this;
    }

    /*
     * The operation on literal values; an operator defines the ones it has.
     */
    Expression eval(int a, int b)		{ return this; }
    Expression eval(long a, long b)		{ return this; }
    Expression eval(float a, float b)		{ return this; }
    Expression eval(double a, double b)		{ return this; }
    Expression eval(boolean a, boolean b)	{ return this; }
    Expression eval(String a, String b)		{ return this; }

    public void print(SourcePrintStream out) {
	int p = precedence();
	boolean assign = (op >= ASSIGN && op <= ASGBITXOR);
	print(out, left, assign ? p + 1 : p);
	if (op == ADD) {
	    out.plusOp();
	} else if (op == COMMA) {
	    out.comma();
	} else {
	    out.print(" " + opNames[op] + " ");
	}
	print(out, right, assign ? p : p + 1);
    }

    /** Reified form: new X(0, left, right). */
    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(left), Syntax.make(right));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	left = w.follow(left);
    }
}
