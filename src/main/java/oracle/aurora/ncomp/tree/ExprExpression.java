/*
 * A parenthesized expression that folds to whatever its inner expression folds to and prints the
 * parentheses around the inner text.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * An expression in parentheses.
 */

public
class ExprExpression extends UnaryExpression {
    public ExprExpression(int where, Expression right) {
	super(EXPR, where, null, right);
    }

    public Expression evaluate() {
	// The parentheses node is dropped from the folded result.
	return right.evaluate();
    }

    public void print(SourcePrintStream out) {
	Expression.print(out, right, "(", ")");
    }
}
