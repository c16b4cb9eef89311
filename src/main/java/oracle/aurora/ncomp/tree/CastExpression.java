/*
 * Node for a cast: left names the target type and prints in parentheses, right is the value,
 * printed at the cast's own precedence.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * (left) right: left names the type.
 */

public
class CastExpression extends BinaryExpression {
    public CastExpression(int where, Expression left, Expression right) {
	super(CAST, where, left, right);
    }

    public void print(SourcePrintStream out) {
	Expression.print(out, left, "(", ")");
	print(out, right, precedence());
    }
}
