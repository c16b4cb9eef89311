/*
 * Node for one catch clause of a try: the caught type as an expression, the variable name and the
 * handler body, which prints, reifies to a constructor call and is walked.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * catch (type id) body
 */

public
class CatchStatement extends Statement {
    Expression texpr;
    Identifier id;
    Statement body;

    public CatchStatement(int where, Expression texpr, Identifier id, Statement body) {
	super(CATCH, where);
	this.texpr = texpr;
	this.id = id;
	this.body = body;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	// For texpr Exception and id e this prints catch (Exception e), and the body follows as a
	// trailing statement.
	Expression.print(out, texpr, "catch (", " " + id + ")");
	print_trailingStatement(out, body);
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(texpr),
						     Syntax.make(id), Syntax.make(body)));
    }

    /**
     * The parts are followed in order, type, name then body, and each result the walker gives back
     * is stored.
     */
    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	texpr = w.follow(texpr);
	id = w.follow(id);
	body = w.follow(body);
    }
}
