/*
 * Models the JVM dup2 opcode (0x5c). After base evaluation, out.dup2() reshapes the outgoing
 * state. Emission first copies argument locations 1 and 2 into themselves, then copies locations 1
 * and 2 into 3 and 4.
 */
package oracle.aurora.ncomp.jvmc;

class Dup2 extends StackInstruction {
  Dup2() {
    super(  /*92*/ 0x5c,  "**", "dup2");
  }
  FlowState eval(DataFlowWalker walker) {
    super.eval(walker);
    this.out.dup2();
    return this.out;
  }

  /**
   * The printed copies run in this order: out 1 and 2 from in 1 and 2, then out 3 and 4 from out 1
   * and 2.
   */
  protected void mockC_primary(InstructionFlow iFlow) {
    in.height();
    System.out.print("\n    "
                     + out. tempArgName(1, iFlow) + " = "
                     + in.tempArgName( 1, iFlow) + "; "
                     + out. tempArgName(2, iFlow) + " = "
                     + in.tempArgName( 2, iFlow) + "; "
                     + out. tempArgName(3, iFlow) + " = "
                     + out.tempArgName( 1, iFlow) + ";"
                   + "\n    "
                     + out. tempArgName(4, iFlow) + " = "
                     + out.tempArgName( 2, iFlow) + "; "
                     );
  }

  public void inflate(CodeGenerator codeGenerator) {
    // The index advances by 2 when out.isTrailingArgLocation(i) holds. For example, if it holds at
    // 1, only i = 1 runs, giving one copy instead of two.
    for (int i = 1; i <= 2; i += out.isTrailingArgLocation(i) ? 2 : 1)
      inflateCopy(i, i, codeGenerator);
    // The second pass targets i + 2, so sources 1 and 2 land in 3 and 4.
    for (int i = 1; i <= 2; i += out.isTrailingArgLocation(i) ? 2 : 1)
      inflateCopy(i + 2, i, codeGenerator);
  }
}
