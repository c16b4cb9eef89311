package oracle.aurora.ncomp.jvmc;

/** Base class for the pseudo instructions that mark try block boundaries
 * in the instruction flow.
 */
class TryFlow extends FlowNode {
  /**
   * These markers are constructed as reached with a zero-net-stack opcode. Subclasses may reset
   * the reached flag.
   */
  TryFlow(String mnemonic) {
    opcode = new Opcode(0, mnemonic, OpcodeSignature.make(0, ""), 1);
    isReached(true);
  }

  /**
   * This walks forward and never stops if no attached instruction follows.
   */
  protected static Instruction locateAttached(Instruction i) {
    while(!i.isAttached()) i = i.getNext();
    return i;
  }
}
