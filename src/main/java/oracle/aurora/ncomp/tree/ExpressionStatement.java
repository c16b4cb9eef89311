package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * An expression used as a statement: "e;".  With no expression it is empty and not printed,
 * unless it carries labels (a label for a jump in the generated C: "L4: ;").
 */

public
class ExpressionStatement extends Statement {
    Expression expr;

    public ExpressionStatement(int where, Expression expr) {
	super(EXPRESSION, where);
	this.expr = expr;
    }

    public Expression getExpression() {
	return expr;
    }

    public boolean isVisible() {
	return expr != null || labels != null;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	if (expr != null) {
	    Expression.print(out, expr, "", ";");
	} else {
	    out.print(";");
	}
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(expr)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	expr = w.follow(expr);
    }
}
