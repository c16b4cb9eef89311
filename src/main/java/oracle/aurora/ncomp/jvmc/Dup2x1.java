/*
 * Models the JVM dup2_x1 opcode (0x5d). Base evaluation runs, then out.dup2x1() reshapes the
 * outgoing state. Emission copies locations 1 to 3 straight across, then copies out locations 1
 * and 2 into 4 and 5.
 */
package oracle.aurora.ncomp.jvmc;

class Dup2x1 extends StackInstruction {
  Dup2x1() {
    super(  /*93*/ 0x5d, "**", "dup2_x1");
  }
  FlowState eval(DataFlowWalker walator) {
    super.eval(walator);
    this.out.dup2x1();
    return this.out;
  }

  /**
   * Printed order: out 1 to 3 from in 1 to 3, then out 4 and 5 from out 1 and 2.
   */
  protected void mockC_primary(InstructionFlow iFlow) {
    in.height();
    System.out.print("\n    "
                     + out. tempArgName(1, iFlow) + " = "
                     + in.tempArgName( 1, iFlow) + "; "
                     + out. tempArgName(2, iFlow) + " = "
                     + in.tempArgName( 2, iFlow) + "; "
                     + out. tempArgName(3, iFlow) + " = "
                     + in.tempArgName( 3, iFlow) + ";"
                   + "\n    "
                     + out. tempArgName(4, iFlow) + " = "
                     + out.tempArgName( 1, iFlow) + "; "
                     + out. tempArgName(5, iFlow) + " = "
                     + out.tempArgName( 2, iFlow) + "; "
                     );
  }

  public void inflate(CodeGenerator codeGenerator) {
    // The index steps by 2 after a location flagged trailing. For example, if
    // out.isTrailingArgLocation(1) holds, i visits 1 and then 3.
    for (int i = 1; i <= 3; i += out.isTrailingArgLocation(i) ? 2 : 1)
      inflateCopy(i, i, codeGenerator);
    // The offset of 3 places the copies of 1 and 2 just past the three locations copied first.
    for (int i = 1; i <= 2; i += out.isTrailingArgLocation(i) ? 2 : 1)
      inflateCopy(i + 3, i, codeGenerator);
  }
}
