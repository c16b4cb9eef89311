/*
 * Node for an element access right[index], or for the empty brackets of an array type when index
 * is null; it prints, converts to a type, reifies to a constructor call and is walked with both
 * operands.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * right[index]; with no index, right[] (an array type or declarator).
 */

public
class ArrayAccessExpression extends UnaryExpression {
    Expression index;

    public ArrayAccessExpression(int where, Expression right, Expression index) {
	// The type passed up is null, so it stays unset here; left is unused, the array being right.
	super(ARRAYACCESS, where, null, right);
	this.index = index;
    }

    public Expression getIndex() {
	return index;
    }

    /** right[] used as a type is an array of right. */
    public Type toType(Environment env, Context ctx) {
	if (index != null) {
	    return super.toType(env, ctx);
	}
	// right[] wraps right's type in one array level, so int[][] nests two.
	return Type.tArray(right.toType(env, ctx));
    }

    public void print(SourcePrintStream out) {
	print(out, right, precedence());
	out.print("[");
	if (index != null) {
	    print(out, index, 0);
	}
	out.print("]");
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(right), Syntax.make(index));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// The walker may replace index; its result is stored back.
	index = w.follow(index);
    }
}
