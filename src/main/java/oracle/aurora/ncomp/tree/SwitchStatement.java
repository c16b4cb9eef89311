/*
 * Statement node for switch that holds the selector and one flat array in which case labels and
 * the statements under them are mixed.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * switch (expr) { case ...: statements ... }: the case labels are indented one step, the
 * statements under them two.
 */

public
class SwitchStatement extends Statement {
    Expression expr;
    Statement args[];

    public SwitchStatement(int where, Expression expr, Statement args[]) {
	super(SWITCH, where);
	this.expr = expr;
	this.args = args;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	Expression.print(out, expr, "switch (", ") {");
	out.pushIndent();
	for (int i = 0; i < args.length; i++) {
	    // Null entries and invisible entries are skipped and print nothing, not even an indent.
	    if (args[i] == null || !args[i].isVisible()) {
		continue;
	    }
	    // Case labels sit one level inside the braces.
	    if (args[i] instanceof CaseStatement) {
		out.indent();
		args[i].print(out);
	    } else {
		// Other statements are pushed one level further, then popped, so the next label returns to
		// the case level.
		out.pushIndent();
		out.indent();
		args[i].print(out);
		out.popIndent();
	    }
	}
	// The closing brace goes back to the switch's own level.
	out.popIndent();
	out.indent();
	out.print("}");
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(expr),
						     Syntax.make(args)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	expr = w.follow(expr);
	args = w.follow(args);
    }
}
