/*
 * Folds and emits left shifts of int and long operands, and simplify drops shifts that cannot
 * change the value.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.Environment;

public class ShiftLeftExpression extends BinaryShiftExpression
{
	public ShiftLeftExpression(int where, Expression left, Expression right)
	{
	    super(LSHIFT, where, left, right);
	}

    Expression eval(int left, int right) {    
	// Java masks an int shift count to its low five bits, so folding 1 << 33 gives 2.
	return new IntExpression(where, left << right);
    }
    Expression eval(long left, long right) {   
	return new LongExpression(where, left << right);
    }

    Expression simplify() {
        // 0 << n stays 0 and x << 0 stays x, so the left operand alone stands for the result.
        if (left.equals(0) || right.equals(0)) {
            return left;
        }
        return this;
    }

/**
 * Code the operation.
 */
void codeOperation(Environment env, Context ctx, Assembler asm)
{
    asm.add(where, opc_ishl + type.getTypeCodeOffset());
}
  
}
