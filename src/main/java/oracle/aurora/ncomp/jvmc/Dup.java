/*
 * Models the JVM dup opcode (0x59). Evaluation lets the base class run, then calls dup on the
 * outgoing flow state and returns that state. Code emission assigns the slot below the incoming
 * top to the slot at the incoming height.
 */
package oracle.aurora.ncomp.jvmc;

class Dup extends StackInstruction {
  Dup() {
    super(  /*89*/ 0x59,   "*", "dup");
  }

  FlowState eval(DataFlowWalker walker) {
    super.eval(walker);
    this.out.dup();
    return this.out;
  }

  /**
   * Returning false keeps a dup from ever ending the walker's flow.
   */
  protected boolean isFlowBreaker(DataFlowWalker walker) { return false; }

  protected void mockC_primary(InstructionFlow iFlow) {
    // h is the incoming stack height, so h names the new top slot and h - 1 names the value being
    // copied.
    int h = in.height();
    System.out.print("\n    "
                     + out.lvalueTempLocName(this, h, iFlow) + " = "
                     + out.lvalueTempLocName(this, h - 1, iFlow) + ";"
                     );
  }

  public void inflate(CodeGenerator codeGenerator) {
    int h = in.height();
    InstructionFlow iFlow = codeGenerator.getFlow();

      // The target comes first and the source second, matching the order printed by mockC_primary.
      codeGenerator.inflateInstructionLoad(out.lvalueTempLocName(this, h, iFlow),
                                           out.lvalueTempLocName(this, h - 1, iFlow)
                                           );
  }
}
