/*
 * An if node with an optional else branch. After a closing brace, "else" goes on the same line,
 * and otherwise on a new indented line. A nested if prints directly after "else ", which keeps an
 * else-if chain flat. endsWithBrace is shared with the do and try/finally printers so that all
 * three make the same line choice. traverse walks the condition, the true branch, then the false
 * branch.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * if (cond) ifTrue [else ifFalse]
 */

public
class IfStatement extends Statement {
    Expression cond;
    Statement ifTrue;
    Statement ifFalse;

    public IfStatement(int where, Expression cond, Statement ifTrue, Statement ifFalse) {
	super(IF, where);
	this.cond = cond;
	this.ifTrue = ifTrue;
	this.ifFalse = ifFalse;
    }

    public Statement getIfTrue() {
	return ifTrue;
    }

    public Statement getIfFalse() {
	return ifFalse;
    }

    /**
     * Lets a caller attach or replace the else branch after construction.
     */
    public void setIfFalse(Statement ifFalse) {
	this.ifFalse = ifFalse;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	Expression.print(out, cond, "if (", ")");
	print_trailingStatement(out, ifTrue);
	if (ifFalse != null) {
	    if (endsWithBrace(ifTrue)) {
		out.print(" else");
	    } else {
		out.indent();
		out.print("else");
	    }
	    // A nested IfStatement prints after a single space instead of through
	    // print_trailingStatement, giving "else if (...)" on one line.
	    if (ifFalse instanceof IfStatement) {
		out.print(" ");
		ifFalse.print(out);
	    } else {
		print_trailingStatement(out, ifFalse);
	    }
	}
    }

    /** Does a statement printed after a condition end with its closing brace? */
    static boolean endsWithBrace(Statement s) {
	// True only with KRStyleOpenBrace set and a CompoundStatement that is not a splicer. Every
	// other case sends callers to a new indented line.
	return KRStyleOpenBrace && (s instanceof CompoundStatement) && !s.isSplicer();
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(cond),
						     Syntax.make(ifTrue), Syntax.make(ifFalse)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	cond = w.follow(cond);
	ifTrue = w.follow(ifTrue);
	ifFalse = w.follow(ifFalse);
    }
}
