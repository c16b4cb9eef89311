package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;

/**
 * A literal of an integral type no wider than int, held as an int.
 */

public
class IntegerExpression extends ConstantExpression {
    int value;

    IntegerExpression(int op, int where, Type type, int value) {
	super(op, where, type);
	this.value = value;
    }

    public int intValue() {
	return value;
    }

    public Object getValue() {
	return new Integer(value);
    }

    public boolean equals(int i) {
	return value == i;
    }

    /** Reified form: new X(0, (type)value). */
    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero,
				   new CastExpression(0, new TypeExpression(0, type),
						      new IntExpression(value)));
    }
}
