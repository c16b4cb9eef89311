/*
 * Models the JVM dup_x2 opcode (0x5b). Base evaluation runs, then out.dupx2() reshapes the
 * outgoing state. Emission copies locations 1 to 3 across, stepping past trailing locations, then
 * fills location 4 from out location 1.
 */
package oracle.aurora.ncomp.jvmc;

class Dupx2 extends StackInstruction {
  Dupx2() {
    super(  /*91*/ 0x5b, "*", "dup_x2");
  }
  FlowState eval(DataFlowWalker walator) {
    super.eval(walator);
    this.out.dupx2();
    return this.out;
  }

  /**
   * Printed order: out 1 to 3 from in 1 to 3, then out 4 from out 1.
   */
  protected void mockC_primary(InstructionFlow iFlow) {
    in.height();
    System.out.print("\n    "
                     + out.tempArgName( 1, iFlow) + " = "
                     + in.tempArgName(  1, iFlow) + "; "
                     + out.tempArgName( 2, iFlow) + " = "
                     + in.tempArgName(  2, iFlow) + "; "
                     + out.tempArgName( 3, iFlow) + " = "
                     + in.tempArgName(  3, iFlow) + ";"
                   + "\n    "
                     + out.tempArgName( 4, iFlow) + " = "
                     + out.tempArgName( 1, iFlow) + "; "
                     );
  }

  public void inflate(CodeGenerator codeGenerator) {
    // If out.isTrailingArgLocation(i) holds at 1, i visits 1 and 3. If it holds at 2, i visits 1
    // and 2 and the loop ends.
    for (int i = 1; i <= 3; i += out.isTrailingArgLocation(i) ? 2 : 1)
      inflateCopy(i, i, codeGenerator);
    // Location 4 is filled from out location 1 through inflateSlide, after the straight copies.
    inflateSlide(4, 1, out, codeGenerator);
  }
}
