package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * new right[d1][d2]...: right is the element type, args the dimensions (null for a dimension
 * left open), or, with an ArrayExpression as the only argument, the initial elements.
 */

public
class NewArrayExpression extends NaryExpression {
    public NewArrayExpression(int where, Expression right, Expression args[]) {
	super(NEWARRAY, where, null, right, args);
    }

    public void print(SourcePrintStream out) {
	out.print("new ");
	print(out, right, precedence() + 1);
	for (int i = 0; i < args.length; i++) {
	    if (args[i] instanceof ArrayExpression) {
		out.print("[] ");
		args[i].print(out);
	    } else {
		out.print("[");
		if (args[i] != null) {
		    print(out, args[i], 0);
		}
		out.print("]");
	    }
	}
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(right), Syntax.make(args));
    }
}
