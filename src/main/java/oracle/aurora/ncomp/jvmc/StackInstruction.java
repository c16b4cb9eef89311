package oracle.aurora.ncomp.jvmc;

/**
 * An instruction that only moves values on the operand stack (pop, dup, swap and their forms).
 * The subclasses shuffle the flow state themselves, so the opcode pops what it is given here
 * (nothing for the dups) and its push pattern only tells how many values come out.
 */
class StackInstruction extends Instruction {

  StackInstruction(int op, String push, String name) {
    this(op, 0, push, name);
  }

  StackInstruction(int op, int pop, String push, String name) {
    super();
    opcode = new Opcode(op, name, OpcodeSignature.make(pop, push), 1);
  }

  /**
   * Values change places, so what is known about the stack slots does not carry over; the
   * subclasses that keep the slots in place say otherwise.
   */
  protected boolean isFlowBreaker(DataFlowWalker walker) { return true; }

  /**
   * Copy into the out-state's location to (counted from the top, 1 being the top) the value of
   * location from: the in-state's when both are the same location, else the out-state's, which
   * an earlier copy has already filled.
   */
  void inflateCopy(int to, int from, CodeGenerator codeGenerator) {
    inflateSlide(to, from, (to == from) ? in : out, codeGenerator);
  }

  /**
   * Copy into the out-state's location to the value of location from of the given state.
   */
  void inflateSlide(int to, int from, FlowState source, CodeGenerator codeGenerator) {
    InstructionFlow iFlow = codeGenerator.getFlow();
    codeGenerator.inflateInstructionLoad(argName(out, to, iFlow), argName(source, from, iFlow));
  }

  /**
   * The temp of a location counted from the top. A two-slot value is named after its first
   * slot, as the instructions that take it as an operand name it.
   */
  private static String argName(FlowState state, int location, InstructionFlow iFlow) {
    int slot = state.height() - location;
    if (slot > 0 && state.getStackTypeString(slot - 1).length() >= 2)
      location++;
    return state.tempArgName(location, iFlow);
  }
}
