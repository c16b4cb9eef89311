/*
 * Models the JVM dup_x1 opcode (0x5a). Base evaluation runs, then out.dupx1() reshapes the
 * outgoing state. Emission copies locations 1 and 2 across, then fills location 3 from out
 * location 1.
 */
package oracle.aurora.ncomp.jvmc;

class Dupx1 extends StackInstruction {
  Dupx1() {
    super(  /*90*/ 0x5a, "*", "dup_x1");
  }
  FlowState eval(DataFlowWalker walator) {
    super.eval(walator);
    this.out.dupx1();
    return this.out;
  }

  /**
   * Printed order: out 1 and 2 from in 1 and 2, then out 3 from out 1.
   */
  protected void mockC_primary(InstructionFlow iFlow) {
    in.height();
    System.out.print("\n    "
                     + out. tempArgName(1, iFlow) + " = "
                     + in.tempArgName( 1, iFlow) + "; "
                     + out. tempArgName(2, iFlow) + " = "
                     + in.tempArgName( 2, iFlow) + "; "
                     + out. tempArgName(3, iFlow) + " = "
                     + out.tempArgName( 1, iFlow) + "; "
                     );
  }

  public void inflate(CodeGenerator codeGenerator) {
    inflateCopy( 1, 1, codeGenerator);
    inflateCopy( 2, 2, codeGenerator);
    // Unlike the dup2 variants, location 3 is filled through inflateSlide on out rather than
    // through a stepped copy loop.
    inflateSlide(3, 1, out, codeGenerator);
  }
}
