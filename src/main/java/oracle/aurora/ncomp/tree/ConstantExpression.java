package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;

/**
 * A literal.
 */

public
class ConstantExpression extends Expression {
    ConstantExpression(int op, int where, Type type) {
	super(op, where, type);
    }

    public boolean isConstant() {
	return true;
    }

    /** Reified form: new X(0, literal), the literal printing as itself. */
    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, (Expression)clone());
    }
}
