/*
 * Two-operand branch instruction whose opcode takes its name and target form from the given
 * target; it pushes no operands of its own.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;

class CompareBranch extends Branch {

    protected void addOperands(CodeGenerator generator,
			       ExpressionStack operandStack) {
    }

    CompareBranch(int code, String opname, InstructionTargetForm target) {
	super();
	opcode =
	    new Opcode(code, opname, OpcodeSignature.make(2, ""),
	    	       3, target, target.getOpName());
    }
}
