/*
 * A for-loop node with an optional init, condition and increment and a body. It prints as Java,
 * reifies all four children, and lets a walker replace them in source order.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * for (init; cond; inc) body
 */

public
class ForStatement extends Statement {
    Statement init;
    Expression cond;
    Expression inc;
    Statement body;

    public ForStatement(int where, Statement init, Expression cond, Expression inc, Statement body) {
	super(FOR, where);
	this.init = init;
	this.cond = cond;
	this.inc = inc;
	this.body = body;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	out.print("for (");
	// The init prints its own semicolon, so only a missing or invisible init needs a bare ";"
	// here.
	if (init != null && init.isVisible()) {
	    init.print(out);
	} else {
	    out.print(";");
	}
	// A missing condition or increment leaves its slot blank, so with all three parts absent the
	// header prints "for (;;)".
	if (cond != null) {
	    Expression.print(out, cond, " ", "");
	}
	out.print(";");
	if (inc != null) {
	    Expression.print(out, inc, " ", "");
	}
	out.print(")");
	print_trailingStatement(out, body);
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(init),
						     Syntax.make(cond), Syntax.make(inc),
						     Syntax.make(body)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	init = w.follow(init);
	cond = w.follow(cond);
	inc = w.follow(inc);
	body = w.follow(body);
    }
}
