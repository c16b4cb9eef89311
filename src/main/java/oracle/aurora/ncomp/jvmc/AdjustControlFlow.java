package oracle.aurora.ncomp.jvmc;

/**
 * Binds the branches of a freshly read instruction flow. A branch holds its targets as raw
 * offsets (JumpTargets whose pc is the offset from the branch); each becomes the label of the
 * instruction at that pc, put before it unless it has one. A label before its branch is a
 * BackwardJumpTarget.
 */
class AdjustControlFlow implements InstructionFlowWalker {

    private InstructionFlow flow;

    AdjustControlFlow(InstructionFlow flow) {
	this.flow = flow;
    }

    /**
     * Walks every instruction once; the labels put in are walked too and do nothing.
     */
    public void scan() {
	for (Instruction i = flow.getInstructions(); i != null; i = i.getNext())
	    i.walk(this);
    }

    /**
     * The label of the instruction that the offset held by target leads to from branch.
     */
    public Instruction run(Instruction target, Instruction branch) {
	Instruction[] map = flow.getCode().getInstructionMap();
	int pc = branch.getPC() + target.getPC();
	if (pc < 0 || pc >= map.length || map[pc] == null) {
	    Utilities.error("branch at " + branch.getPC() + " to no instruction: " + pc);
	    return target;
	}
	return map[pc].getLabel(branch);
    }
}
