/*
 * A class instantiation node that prints "new", the class expression and the argument list, and
 * reifies them as a constructor call.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * new right(args): right names the class.
 */

public
class NewInstanceExpression extends NaryExpression {
    public NewInstanceExpression(int where, Expression right, Expression args[]) {
	super(NEWINSTANCE, where, null, right, args);
    }

    public void print(SourcePrintStream out) {
	out.print("new ");
	// A class expression that binds less tightly than this node is wrapped in parentheses.
	print(out, right, precedence());
	out.lparen();
	print(out, args);
	out.print(")");
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(right), Syntax.make(args));
    }
}
