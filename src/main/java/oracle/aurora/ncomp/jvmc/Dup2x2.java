/*
 * Models the JVM dup2_x2 opcode (0x5e). Base evaluation runs, then out.dup2x2() reshapes the
 * outgoing state. Emission copies four argument locations straight across, then writes copies of
 * out locations 1 and 2 into 5 and 6.
 */
package oracle.aurora.ncomp.jvmc;

class Dup2x2 extends StackInstruction {
  Dup2x2() {
    super(  /*94*/ 0x5e, "**", "dup2_x2");
  }
  FlowState eval(DataFlowWalker walator) {
    super.eval(walator);
    this.out.dup2x2();
    return this.out;
  }

  /**
   * Printed order: out 1 to 4 from in 1 to 4, then out 5 and 6 from out 1 and 2.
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
                     + in.tempArgName( 4, iFlow) + "; "
                     + out. tempArgName(5, iFlow) + " = "
                     + out.tempArgName( 1, iFlow) + "; "
                     + out. tempArgName(6, iFlow) + " = "
                     + out.tempArgName( 2, iFlow) + "; "
                     );
  }

  public void inflate(CodeGenerator codeGenerator) {
    // The index steps by 2 after a trailing location. For example, if out.isTrailingArgLocation(i)
    // holds at 1 and 3, i visits only 1 and 3.
    for (int i = 1; i <= 4; i += out.isTrailingArgLocation(i) ? 2 : 1)
      inflateCopy(i, i, codeGenerator);
    // The offset of 4 places the copies of locations 1 and 2 at 5 and 6.
    for (int i = 1; i <= 2; i += out.isTrailingArgLocation(i) ? 2 : 1)
      inflateCopy(i + 4, i, codeGenerator);
  }
}
