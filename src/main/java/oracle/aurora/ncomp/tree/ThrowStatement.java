/*
 * Statement node for throw.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * throw expr;
 */

public
class ThrowStatement extends Statement {
    Expression expr;

    public ThrowStatement(int where, Expression expr) {
	super(THROW, where);
	this.expr = expr;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	// A null expression prints as a bare "throw;", the same way ReturnStatement handles a null
	// value.
	if (expr == null) {
	    out.print("throw;");
	} else {
	    Expression.print(out, expr, "throw ", ";");
	}
    }

    public Expression constructor() {
	// Reified as a constructor call with position zero and the reified thrown expression, wrapped
	// by the statement's own constructor form.
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(expr)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// The walker's result replaces the expression.
	expr = w.follow(expr);
    }
}
