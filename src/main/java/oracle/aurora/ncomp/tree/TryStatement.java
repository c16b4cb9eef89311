/*
 * Statement node for try: a body plus an array of catch clauses, printed one after another.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * try body catch (...) ... : args are the CatchStatements.
 */

public
class TryStatement extends Statement {
    Statement body;
    /**
     * Each entry is cast to CatchStatement while printing, so any other kind fails there.
     */
    Statement args[];

    public TryStatement(int where, Statement body, Statement args[]) {
	super(TRY, where);
	this.body = body;
	this.args = args;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	out.print("try");
	print_trailingStatement(out, body);
	Statement last = body;
	for (int i = 0; i < args.length; i++) {
	    // A clause follows on the same line after a closing brace and otherwise starts a new line;
	    // for example, a braced body gives "} catch".
	    if (IfStatement.endsWithBrace(last)) {
		out.print(" ");
	    } else {
		out.indent();
	    }
	    args[i].print(out);
	    // Remembers this catch body so the next clause is placed against it.
	    last = ((CatchStatement)args[i]).body;
	}
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(body),
						     Syntax.make(args)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	body = w.follow(body);
	args = w.follow(args);
    }
}
