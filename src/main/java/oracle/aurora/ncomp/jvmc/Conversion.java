/*
 * Unary instruction built either through the superclass constructor or, when a constant name and
 * result type are given, through init.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;

class Conversion extends UnaryAsExpression {
    /**
     * Replaces the inherited operand collection with Instruction.requiredOperandsContextArg for
     * the given depth; the generator is not consulted.
     */
    protected ExpressionStack requiredOperands(CodeGenerator generator, int max_depth) {
	return Instruction.requiredOperandsContextArg(max_depth);
    }

    Conversion() {}
    Conversion(int code, int nargs, String opname, String h_name) {
	super(code, nargs, opname, h_name);
    }
    Conversion(int code, int nargs, String opname, String h_name,
			Identifier constval_name, Type resultType) {
	super();
	init(code, nargs, opname, h_name, constval_name, resultType);
    }
}
