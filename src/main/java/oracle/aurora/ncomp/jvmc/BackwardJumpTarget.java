package oracle.aurora.ncomp.jvmc;

/**
 * A jump target that a branch after it jumps back to: the head of a loop. Its label is named
 * like any other jump target's.
 */
class BackwardJumpTarget extends JumpTarget {
  protected static Opcode backwardJumpTargetOpcode =
    new Opcode(0, "BackwardJumpTarget", OpcodeSignature.make(0, ""), 1,
	       new InstructionTargetForm("JUMP_TARGET"), "L");

  BackwardJumpTarget (int pc) {
    super(pc);
    opcode= backwardJumpTargetOpcode;
    return; }
}
