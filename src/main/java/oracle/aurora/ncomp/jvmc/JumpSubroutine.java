package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Syntax;

//-----------------------------------------------------------------------------
//    
//    Parsed byte code jsr: the call of a finally subroutine
//    
//-----------------------------------------------------------------------------
class JumpSubroutine extends AlwaysBranch
{
    /**
     * The label execution goes on at when the subroutine returns: the instruction after the jsr,
     * labelled by the SubroutineJumpBubbler.
     */
    private Instruction subroutineReturnTarget = null;

    JumpSubroutine(int o, int length, String pushType, String s)
    {
	opcode = new Opcode(o, s, OpcodeSignature.make(0, pushType), length);
    }

    /**
     * The subroutine's ret comes back to the next instruction, which the data flow follows after
     * the subroutine.
     */
    boolean hasImplicitFlow()
    {
	return true;
    }

    /**
     * The subroutine is walked with the return address on the stack; the flow after the jsr goes
     * on without it (unless the debug switch nosupressjsrpush keeps it).
     */
    void walk(InstructionFlowWalker walker)
    {
	super.walk(walker);
	if (walker instanceof DataFlowWalker && !Debug.nosupressjsrpush) {
	    DataFlowWalker flowWalker = (DataFlowWalker) walker;
	    FlowState state = flowWalker.getJavaState().replicate();
	    state.pop();
	    flowWalker.setJavaState(state);
	}
    }

    JumpSubroutine getJumpHandler()
    {
	return this;
    }

    /**
     * The pc the subroutine returns to.
     */
    int getReturnPC()
    {
	return getPC() + opcode.getLength();
    }

    void setSubroutineReturnTarget(Instruction target)
    {
	subroutineReturnTarget = target;
    }

    Instruction getSubroutineReturnTarget()
    {
	return (subroutineReturnTarget != null) ? subroutineReturnTarget : getNext();
    }

    /**
     * The local a subroutine keeps its return address in: the subroutine's first instruction
     * stores it (astore). -1 if it does not.
     */
    static int findPCHolderLocalVarIndex(Instruction subroutine)
    {
	Instruction first = subroutine;
	while (first instanceof FlowNode)
	    first = first.getNext();
	return (first instanceof Store) ? ((Store) first).index : -1;
    }

    /**
     * The return address, the pc to come back to, goes into the pushed temp; then the goto.
     */
    public void inflate(CodeGenerator codeGenerator)
    {
	codeGenerator.inflateCast(Identifier.lookup(EoType.object.typeString("", true, true)),
				  Identifier.lookup(out.lvalueTempLocName(this, in.height(),
									  codeGenerator.getFlow())),
				  Syntax.make(getReturnPC()));
	super.inflate(codeGenerator);
    }
}
