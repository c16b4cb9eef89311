/*
 * Swaps the two values on top of the stack. eval swaps them in the flow state, and the C code
 * moves them through the temp just above the top, which is free.
 */
package oracle.aurora.ncomp.jvmc;

class Swap extends StackInstruction {
  Swap() {
    super(  /*95*/ 0x5f, "", "swap");
  }

  FlowState eval(DataFlowWalker walker) {
    super.eval(walker);
    this.out.swap();
    return this.out;
  }

  /**
   * The two values trade places through the location above the top, which is free.
   */
  protected void mockC_primary(InstructionFlow iFlow) {
    int h = in.height();
    System.out.print("\n    "
                     + in.tempName(in.top(1), h, iFlow) + " = "
                     + in.tempArgName(1, iFlow) + "; "
                     + out.tempArgName(1, iFlow) + " = "
                     + in.tempArgName(2, iFlow) + "; "
                     + out.tempArgName(2, iFlow) + " = "
                     + in.tempName(in.top(1), h, iFlow) + ";"
                     );
  }

  public void inflate(CodeGenerator codeGenerator) {
    InstructionFlow iFlow = codeGenerator.getFlow();
    String free = in.tempName(in.top(1), in.height(), iFlow);
    // The top is saved first, because the slide that follows writes the second value into the
    // top's place.
    codeGenerator.inflateInstructionLoad(free, in.tempArgName(1, iFlow));
    inflateSlide(1, 2, in, codeGenerator);
    // The saved top then fills the second place, which completes the exchange.
    codeGenerator.inflateInstructionLoad(out.tempArgName(2, iFlow), free);
  }
}
