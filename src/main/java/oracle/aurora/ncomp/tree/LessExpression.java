/*
 * Compiles a < comparison: eval folds constant operands, simplify moves a lone constant to the
 * right, and codeBranch emits a jump chosen by the left operand's type.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.asm.Label;
import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Environment;

/** Less expression (<)
 *
 */
public
class LessExpression extends BinaryCompareExpression {
	public LessExpression(int where, Expression left, Expression right) {
		super(LT, where, left, right);
	}
	Expression eval(int l, int r) {
		return new BooleanExpression(where, l < r);
	}
	Expression eval(long l, long r) {
		return new BooleanExpression(where, l < r);
	}
	Expression eval(float l, float r) {
		return new BooleanExpression(where, l < r);
	}
	Expression eval(double l, double r) {
		return new BooleanExpression(where, l < r);
	}
	Expression simplify() {
		if (left.isConstant() && !right.isConstant())
			return new GreaterExpression(where, right, left);
		return this;
	}
	void codeBranch(Environment env, Context ctx, Assembler asm, Label lbl, boolean whenTrue) {
		int n = left.type.getTypeCode();
		left.codeValue(env, ctx, asm);
		switch (n) {
		    case TC_INT:
			// A right side equal to 0 is not pushed, and the break reaches iflt/ifge, which test
			// left against zero alone.
			if (!right.equals(0)) {
				right.codeValue(env, ctx, asm);
				asm.add(where, whenTrue ? opc_if_icmplt : opc_if_icmpge, lbl);
				return;
			}
			break;
		    case TC_LONG:
			right.codeValue(env, ctx, asm);
			asm.add(where, opc_lcmp);
			break;
		    // fcmpg and dcmpg push 1 when either operand is NaN, so iflt is not taken and ifge is,
		    // which makes NaN < y false.
		    case TC_FLOAT:
			right.codeValue(env, ctx, asm);
			asm.add(where, opc_fcmpg);
			break;
		    case TC_DOUBLE:
			right.codeValue(env, ctx, asm);
			asm.add(where, opc_dcmpg);
			break;
		    default:
			throw new CompilerError("Unexpected Type");
		}
		// whenTrue selects the jump taken when the test holds; otherwise the negated opcode jumps
		// when the test fails.
		asm.add(where, whenTrue ? opc_iflt : opc_ifge, lbl);
	}
}
