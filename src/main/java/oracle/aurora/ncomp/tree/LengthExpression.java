/*
 * Models an array length as an int-typed node. Checking verifies that the operand is an array, and
 * code generation evaluates the operand and then reads its length.
 */
package oracle.aurora.ncomp.tree;

import java.util.Hashtable;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;

/** a.length
 */
public
class LengthExpression extends UnaryExpression {
	public LengthExpression(int where, Expression expr) {
		super(LENGTH, where, Type.tInt, expr);
	}

	public long checkValue(Environment env, Context ctx, long vset,
		Hashtable exp) {
		vset = right.checkValue(env, ctx, vset, exp);
		if (!right.type.isType(TC_ARRAY))
			env.error(where, "invalid.length", right.type);
		return vset;
	}

	public void codeValue(Environment env, Context ctx, Assembler asm) {
		right.codeValue(env, ctx, asm);
		// arraylength pops the array reference pushed just above and pushes its int length.
		asm.add(where, opc_arraylength);
	}
}
