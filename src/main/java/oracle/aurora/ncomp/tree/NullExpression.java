/*
 * Constant node for the null literal, typed as the null type and printed as the keyword.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * The null literal.
 */

public
class NullExpression extends ConstantExpression {
    public NullExpression(int where) {
	super(NULL, where, Type.tNull);
    }

    public void print(SourcePrintStream out) {
	out.print("null");
    }

    public Expression constructor() {
	// The reified form takes only the zero position, because there is no value to pass.
	return makeConstructorCall(IntExpression.zero);
    }
}
