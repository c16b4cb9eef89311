/*
 * A do-while node holding a body and a condition. It prints as Java, reifies both children into a
 * constructor call, and lets a walker replace them in source order.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * do body while (cond);
 */

public
class DoStatement extends Statement {
    Statement body;
    Expression cond;

    public DoStatement(int where, Statement body, Expression cond) {
	super(DO, where);
	this.body = body;
	this.cond = cond;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	out.print("do");
	print_trailingStatement(out, body);
	// After a closing brace the condition stays on the same line, as in "} while (x);", and
	// otherwise it starts a new indented line.
	if (IfStatement.endsWithBrace(body)) {
	    out.print(" ");
	} else {
	    out.indent();
	}
	Expression.print(out, cond, "while (", ");");
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(body),
						     Syntax.make(cond)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	body = w.follow(body);
	cond = w.follow(cond);
    }
}
