/*
 * Constant-folds and emits code for the % operator: each eval overload computes the Java remainder
 * of two folded operands and wraps it in a literal of the same width, and codeOperation emits the
 * remainder opcode offset by the result type.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.Environment;

public class RemainderExpression extends DivRemExpression
{
    public RemainderExpression(int where, Expression left, Expression right)
    {
        super(REM, where, left, right);
    }

    Expression eval(int left, int right) {    
	// Java's % takes the sign of the dividend, so folding -7 % 3 yields -1.
	return new IntExpression(where, left % right);
    }
    Expression eval(long left, long right) {   
	return new LongExpression(where, left % right);
    }
    Expression eval(float left, float right) {
	return new FloatExpression(where, left % right);
    }
    Expression eval(double left, double right) {
	return new DoubleExpression(where, left % right);
    }

/**
 * Code the operation.
 */
void codeOperation(Environment env, Context ctx, Assembler asm)
{
    asm.add(where, opc_irem + type.getTypeCodeOffset());
}

}
