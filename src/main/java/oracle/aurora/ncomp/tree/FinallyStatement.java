/*
 * A try/finally node. A TryStatement body prints itself, and any other body is printed after
 * "try". The printer then finds the statement that appeared last, so that "finally" can follow a
 * closing brace on the same line or else start a new indented line. traverse lets a walker replace
 * the body, then the finally block.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * body finally finalbody: body is the try statement, or the block of a try without catches.
 */

public
class FinallyStatement extends Statement {
    Statement body;
    Statement finalbody;
    /** Can the finally block complete normally? (set by checking) */
    boolean finallyFinishes;

    public FinallyStatement(int where, Statement body, Statement finalbody) {
	super(FINALLY, where);
	this.body = body;
	this.finalbody = finalbody;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	Statement last = body;
	if (body instanceof TryStatement) {
	    body.print(out);
	    TryStatement t = (TryStatement)body;
	    // With catches the text ends with the last catch's block, and with none it ends with the
	    // try block itself.
	    if (t.args.length > 0) {
		last = ((CatchStatement)t.args[t.args.length - 1]).body;
	    } else {
		last = t.body;
	    }
	} else {
	    out.print("try");
	    print_trailingStatement(out, body);
	}
	if (IfStatement.endsWithBrace(last)) {
	    out.print(" ");
	} else {
	    out.indent();
	}
	out.print("finally");
	print_trailingStatement(out, finalbody);
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(body),
						     Syntax.make(finalbody)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	body = w.follow(body);
	finalbody = w.follow(finalbody);
    }
}
