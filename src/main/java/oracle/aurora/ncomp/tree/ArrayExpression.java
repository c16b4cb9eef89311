/*
 * Node for an array initializer whose elements are args; it prints them inside braces and reifies
 * to a constructor call with the element list.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * An array initializer: {a, b, c}.
 */

public
class ArrayExpression extends NaryExpression {
    public ArrayExpression(int where, Expression args[]) {
	super(ARRAY, where, null, null, args);
    }

    public void print(SourcePrintStream out) {
	out.print("{");
	print(out, args);
	out.print("}");
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(args));
    }
}
