package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * An expression with one operand, the right one; it prints as a prefix operator.
 */

public
class UnaryExpression extends Expression {
    protected Expression right;

    protected UnaryExpression(int op, int where, Type type, Expression right) {
	super(op, where, type);
	this.right = right;
    }

    public Expression getRight() {
	return right;
    }

    public void setRight(Expression right) {
	this.right = right;
    }

    public void print(SourcePrintStream out) {
	out.print(opNames[op]);
	// keep "- -x" and "+ +x" from printing as a decrement or increment
	if ((op == NEG && (right.op == NEG || right.op == PREDEC
			   || (right.isConstant() && right.toString().startsWith("-"))))
	    || (op == POS && (right.op == POS || right.op == PREINC))) {
	    out.print(" ");
	}
	print(out, right, precedence());
    }

    /** Reified form: new X(0, operand). */
    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(right));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	right = w.follow(right);
    }
}
