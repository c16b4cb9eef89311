/*
 * Models a bytecode instruction whose only operand is a two-byte class-table index. extract reads
 * that index after the common fields, and code generation turns it into a class macro argument.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;

class ClassMethod extends Instruction {
    /**
     * Entry in the Class table.
     */
    int classIndex;

    Instruction extract(ByteCode bytecode) {
	super.extract(bytecode);
	classIndex = bytecode.ub2();
	return this;
    }

    ClassMethod(int number, int stackOffset, String retType, String mnemonic) {
	// The final 3 is the instruction length: one opcode byte plus the two-byte class index that
	// extract reads.
	opcode = new Opcode(number, mnemonic,
			    OpcodeSignature.make(stackOffset, retType), 3);
    }

    protected void addOperands(CodeGenerator cgen, ExpressionStack stack) {
	InstructionFlow flow = cgen.getFlow();
	// Using a class macro needs the constant-pool access cache, so the flow's temps are flagged
	// before the macro name is built.
	flow.getTemps().needCpoolAccessCache(true);
        String macro = Utilities.classMacroName(flow, classIndex);
	stack.push(cgen.makeArgument(macro));
    }

    protected void mockC_primary(InstructionFlow flow) {
	System.out.print((opcode.getPop()>0?", ":"")+
			 Utilities.classMacroName(flow, classIndex)+", "+classIndex);
    }
}
