package oracle.aurora.ncomp.jvmc;

import java.util.Stack;

/**
 * Prepares the calls of finally subroutines (jsr) for code generation, once the try block markers
 * are in the flow. The instruction after each call gets a label for the subroutine's return to go
 * to, and the call is kept among the method's subroutine call return targets, which the returns
 * dispatch over (see CodeGenerator.getFinallyDispatchStatements).
 * A call at the end of a protected region whose subroutine lies outside it is bubbled out of the
 * region with the exit code under it (loads, returns, gotos): the region's end marker moves up
 * before the call, so that the call leaves the try block and the return comes back outside it.
 */
class SubroutineJumpBubbler {

    private InstructionFlow flow;

    SubroutineJumpBubbler(InstructionFlow flow) {
	this.flow = flow;
    }

    public void iterate() {
	Stack targets = flow.getCode().getMethodTranslator().getSubroutineCallReturnTargets();
	for (Instruction i = flow.getInstructions(); i != null; i = i.getNext()) {
	    if (i instanceof JumpSubroutine && i.isReached()) {
		JumpSubroutine call = (JumpSubroutine) i;
		bubble(call);
		call.setSubroutineReturnTarget(labelReturnTarget(call));
		targets.push(call);
	    }
	}
    }

    /**
     * Moves before the call the end markers of the regions the call ends, and whose subroutine
     * is outside them.
     */
    private void bubble(JumpSubroutine call) {
	int subroutine = call.where.getPC();
	Instruction i = call.getNext();
	while (i != null && isExitCode(i)) {
	    Instruction next = i.getNext();
	    if (i instanceof TryBlockEnd) {
		TryBlockEnd end = (TryBlockEnd) i;
		int begin = end.getBegin().getBegin().getPC();
		if (begin <= call.getPC() &&
		    (subroutine < begin || subroutine >= end.getEnd().getPC()))
		    moveBefore(end, call);
	    }
	    i = next;
	}
    }

    /**
     * Puts the end marker right before the call, after the end markers already there: those end
     * regions inside this one, which the marker's region still encloses.
     */
    private static void moveBefore(TryBlockEnd end, JumpSubroutine call) {
	end.detach();
	Instruction prev = call.getPrev();
	prev.setNext(end);
	end.setPrev(prev);
	end.setNext(call);
	call.setPrev(end);
	end.setEnd(call);
	// Like TryBlockEnd.insert: the marker has the pc and the state of what precedes it.
	end.setPC(prev.getPC());
	end.in = prev.out;
	end.out = end.in;
    }

    /**
     * Code that cannot raise an exception and only leads out: markers and labels, loads,
     * returns, gotos.
     */
    private static boolean isExitCode(Instruction i) {
	return i instanceof FlowNode || i instanceof Load || i instanceof Return
	    || (i instanceof AlwaysBranch && !(i instanceof JumpSubroutine));
    }

    /**
     * The label of the instruction after the call, put after the end markers that follow the
     * call, so that it is outside the regions they end.
     */
    private Instruction labelReturnTarget(JumpSubroutine call) {
	Instruction next = call.getNext();
	while (next instanceof TryBlockEnd)
	    next = next.getNext();
	if (next.isJumpTarget() && next.getPC() == call.getReturnPC())
	    return next;
	JumpTarget label = new JumpTarget(call.getReturnPC());
	label.isReached(true);
	next.getPrev().setNextAsInsert(label);
	return label;
    }
}
