/*
 * Folds and simplifies subtraction across int, long, float and double operands, and emits the
 * subtract opcode offset by the result type.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.Environment;

public class SubtractExpression extends BinaryArithmeticExpression
{
    public SubtractExpression(int where, Expression left, Expression right) {
	super(SUB, where, left, right);
    }

    Expression eval(int left, int right) {    
	return new IntExpression(where, left - right);
    }
    Expression eval(long left, long right) {   
	return new LongExpression(where, left - right);
    }
    Expression eval(float left, float right) {
	return new FloatExpression(where, left - right);
    }
    Expression eval(double left, double right) {
	return new DoubleExpression(where, left - right);
    }

    Expression simplify() {
	// Rewrites apply only to integer types: for floats 0.0 - 0.0 is +0.0 but -(0.0) is -0.0, so 0
	// - x could not become -x.
	if (type.inMask(TM_INTEGER)) {
	    if (left.equals(0)) {
		return new NegativeExpression(where, right);
	    }
	    if (right.equals(0)) {
		return left;
	    }
	}
	return this;
    }

    void codeOperation(Environment env, Context ctx, Assembler asm) {
      asm.add(where, opc_isub + type.getTypeCodeOffset());
    }
}
