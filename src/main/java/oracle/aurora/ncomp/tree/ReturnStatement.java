/*
 * Statement node for return, with or without a value.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * return expr;
 */

public
class ReturnStatement extends Statement {
    Expression expr;

    public ReturnStatement(int where, Expression expr) {
	super(RETURN, where);
	this.expr = expr;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	// A null expression means a bare return with no value.
	if (expr == null) {
	    out.print("return;");
	} else {
	    Expression.print(out, expr, "return ", ";");
	}
    }

    public Expression constructor() {
	// Reified as a constructor call with position zero and the reified expression, wrapped by the
	// statement's own constructor form.
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(expr)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// The walker may replace the expression, so its result is stored back.
	expr = w.follow(expr);
    }
}
