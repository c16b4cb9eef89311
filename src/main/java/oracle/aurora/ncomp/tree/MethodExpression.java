/*
 * A method call node holding an optional receiver, a name and arguments. Printing writes the
 * receiver only when one is present, then the name and the comma-separated arguments. traverse
 * follows the arguments through the inherited traversal, then lets the walker replace the name.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A method call: right.id(args), or id(args) with no right.
 */

public
class MethodExpression extends NaryExpression {
    Identifier id;

    public MethodExpression(int where, Expression right, Identifier id, Expression args[]) {
	super(METHOD, where, null, right, args);
	this.id = id;
    }

    public Identifier getId() {
	return id;
    }

    public void print(SourcePrintStream out) {
	if (right != null) {
	    // The receiver is printed at the call's own precedence, so a receiver that binds less
	    // tightly gets parentheses.
	    print(out, right, precedence());
	    out.mcall();
	}
	out.print(id.toString());
	out.lparen();
	print(out, args);
	out.print(")");
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(right), Syntax.make(id),
				   Syntax.make(args));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	id = w.follow(id);
    }
}
