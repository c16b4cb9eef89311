/*
 * Node for a switch label: a case with its expression, or the default label when the expression is
 * null.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * case expr: (or default: when there is no expression)
 */

public
class CaseStatement extends Statement {
    Expression expr;

    public CaseStatement(int where, Expression expr) {
	super(CASE, where);
	this.expr = expr;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	if (expr == null) {
	    out.print("default:");
	} else {
	    // The expression prints between "case " and ":", so a literal 3 gives case 3:.
	    Expression.print(out, expr, "case ", ":");
	}
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(expr)));
    }

    public void traverse(SyntaxWalker w) {
	// The walker may replace the expression; its result is stored back.
	super.traverse(w);
	expr = w.follow(expr);
    }
}
