package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A value that is already an object (the result of evaluating an expression), with the type it
 * was computed as: a Class or a Type.
 */

public
class ObjectExpression extends ConstantExpression {
    Object objectType;
    Object value;

    public ObjectExpression(int where, Object objectType, Object value) {
	super(EXPR, where, null);
	this.objectType = objectType;
	this.value = value;
    }

    public Object getType() {
	return objectType;
    }

    public Object getValue() {
	return value;
    }

    public void print(SourcePrintStream out) {
	out.print("" + value);
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, new NullExpression(0),
				   Syntax.make("" + value));
    }
}
