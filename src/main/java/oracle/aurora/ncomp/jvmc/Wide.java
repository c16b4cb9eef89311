/*
 * Handles the JVM wide prefix while bytecode is decoded. extract reads the opcode that follows and
 * builds that instruction at the prefix's PC. It then fills in the instruction's 16-bit operands,
 * so the Wide object itself is only a decoding step. Every flow, mock-C and code-generation entry
 * point reports an error, because only the returned instruction should reach later stages.
 */
package oracle.aurora.ncomp.jvmc;

/**
 * OO model of java bytecodes.
 */

class
Wide extends Instruction {

	Wide() {
		super();
		opcode = new Opcode( 
			196,       // int code,
			"wide",    // String name,
			OpcodeSignature.make(0, ""), // OpcodeSignature signature,
			4                          // int specialBytes
			);
	}

	/**
	 * Reads in bytecode layout order: the inner opcode byte, then an unsigned 2-byte index.
	 * Increment also reads a signed 2-byte constant after the index. Any other inner opcode is
	 * reported as an error.
	 */
	Instruction extract(ByteCode bc) {
		super.extract(bc);
		Instruction inst = InstructionFactory.make(bc.ub1(), getPrev());
		// The widened instruction takes the address of the wide prefix.
		inst.setPC(getPC());
		System.out.println("-- Wide insn: " + inst);
		if (inst instanceof Increment) {
			int arg = bc.ub2();
			int val = bc.sb2();
			((Increment)inst).variableIndex = arg;
			((Increment)inst).value = val;
		} else if (inst instanceof Load) {
			((Load)inst).value = bc.ub2();
		} else if (inst instanceof Store) {
			((Store)inst).index = bc.ub2();
		} else if (inst instanceof ReturnFromFinallyBranch) {
			((ReturnFromFinallyBranch)inst).variableIndex = bc.ub2();
		} else {
			Utilities.error("bad Wide instruction opcode argument");
		}
		return inst;
	}


	FlowState eval(DataFlowWalker dfw) {
		Utilities.error("Wide instruction should not be in the flow");
		return null;
	}

    public String toString() {
	return "Wide instruction should not be in the flow";
    }

	public void                   mockC(InstructionFlow flow) {
		Utilities.error("Mock C for Wide instruction");
	}
	
	public void inflate(CodeGenerator gen) {
		Utilities.error("Attempt inflate Wide instruction");
	}
}
