package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.Expression;

/**
 * ret: the return from a finally subroutine to the return address held in a local variable.
 * In C this is a switch over the return addresses of the subroutine's callers (their jsrs'
 * return pcs), each case a goto to that caller's return label.
 */
class ReturnFromFinallyBranch extends Instruction
{
    int variableIndex;		// local holding the return address

    ReturnFromFinallyBranch()
    {
	// Length 2 covers the opcode byte and the unsigned local index.
	opcode = new Opcode(169, "ret", OpcodeSignature.make(0, ""), 2);
    }

    Instruction extract(ByteCode bc)
    {
	super.extract(bc);
	variableIndex = bc.ub1();
	return this;
    }

    /**
     * The flow after the subroutine goes on from the jsr that called it.
     */
    boolean hasImplicitFlow()
    {
	return false;
    }

    // definitions do not propagate automatically across a branch
    protected FlowState evalPropagateValuesOut(DataFlowWalker walker)
    {
	return out.replicateStopDefinitionPropagation();
    }

    public String toString()
    {
	return super.toString() + " " + variableIndex;
    }

    public void mockC(InstructionFlow flow)
    {
	mockC_emitLabel();
	System.out.print("\n    switch (JTC_FINALLY_RET(" +
			 Utilities.VariableName("a", variableIndex, flow) + ")) {...}");
    }

    public void inflate(CodeGenerator codeGenerator)
    {
	Expression[] returnAddress = new Expression[] {
	    codeGenerator.makeArgument(Utilities.VariableName("a", variableIndex,
							      codeGenerator.getFlow())) };
	codeGenerator.inflateInstructionFinally(returnAddress,
						codeGenerator.getFinallyDispatchStatements(variableIndex));
    }
}
