package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.Statement;

/**
 * A switch on the int on top of the stack: a C switch whose cases go to the targets' labels.
 * The subclasses read their table of targets and make the cases.
 */
abstract class Switch extends Instruction {
  /**
   * The target when no case matches: the raw offset after extract(), the target's label after
   * walk().
   */
  Instruction jumpDefault;

  Switch(int op, String name) {
    super();
    // The operands that follow the opcode vary in length; the subclasses read them.
    opcode = new Opcode(op, name, OpcodeSignature.make(1, ""), 1);
  }

  /**
   * The cases, one line each, indented by level.
   */
  protected abstract String toString_primary(int level);

  /**
   * The case labels and their gotos, the default last.
   */
  protected abstract Statement[] inflateBody(CodeGenerator g);

  /**
   * Control leaves only through the cases.
   */
  boolean hasImplicitFlow() {
    return false;
  }

  // definitions do not propagate automatically across a branch
  protected FlowState evalPropagateValuesOut(DataFlowWalker walker) {
    return out.replicateStopDefinitionPropagation();
  }

  public String toString() {
    return super.toString() + toString_primary(8) +
      "\n" + Utilities.padRight("", 8, ' ') + "  default: goto L" + jumpDefault.getPC() + ";";
  }

  public void mockC(InstructionFlow flow) {
    mockC_emitLabel();
    System.out.print("\n    switch (" + in.tempLocName(this, in.height()-1, flow) + ") {"
                     + toString_primary(4)
                     + "\n      default: goto L" + jumpDefault.getPC() + ";"
                     + "\n    }");
  }

  public void inflate(CodeGenerator g) {
    g.inflateInstructionSwitch
      (g.makeArgument(in.tempLocName(this, in.height()-1, g.getFlow())), inflateBody(g));
  }
}
