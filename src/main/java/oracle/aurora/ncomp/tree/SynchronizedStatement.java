/*
 * Statement node for a synchronized block: a lock expression and a body.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * synchronized (expr) body
 */

public
class SynchronizedStatement extends Statement {
    Expression expr;
    Statement body;

    public SynchronizedStatement(int where, Expression expr, Statement body) {
	super(SYNCHRONIZED, where);
	this.expr = expr;
	this.body = body;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	// The header ends at the closing parenthesis; print_trailingStatement then prints the body
	// after it.
	Expression.print(out, expr, "synchronized (", ")");
	print_trailingStatement(out, body);
    }

    public Expression constructor() {
	// The lock expression and the body are both reified, in that order, after position zero.
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(expr),
						     Syntax.make(body)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	expr = w.follow(expr);
	// Both children are walked in source order and replaced by whatever the walker returns.
	body = w.follow(body);
    }
}
