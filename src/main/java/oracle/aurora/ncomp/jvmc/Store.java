package oracle.aurora.ncomp.jvmc;

/**
 * A store into a local variable slot. The slot is either fixed by the opcode or read from one
 * operand byte (two after wide).
 */
class Store extends Instruction {

  /**
   * The local variable slot.
   */
  int index;

  /**
   * The stack type of the value stored, which the local takes: "i", "f", "a", "xl" or "xd".
   */
  String type;

  /**
   * width is the number of stack slots the value takes, which the store pops.
   */
  Store (int op, int length, int width, String type, String name, int index) {
    super();
    opcode= new Opcode(op, name,
		       OpcodeSignature.make(width, ""), length);
    this.type= type;
    this.index= index;
    return; }

  Instruction extract (ByteCode bci) {
    super.extract (bci);
    // A length of 1 keeps the slot passed to the constructor. A length of 2 reads a one-byte slot
    // index.
    switch (opcode.getLength()) {
    case 1:
      break;
    case 2:
      index= bci.ub1();
      break;
    default:
      Utilities.error ("bad Store instruction argument");
      break; }
    return this; }

  FlowState eval (DataFlowWalker flow) {
    super.eval (flow);
    // The stored value sat at in.height()-arity(); what the in-state knows of it goes to the
    // local.
    out.propagateStoreAttributes (in.height()-arity(), index, in, this);
    return out; }

  public String toString () {
    return
      super.toString ()+" "+
	type+" "+index; }

  public void mockC (InstructionFlow flow) {
    mockC_emitLabel ();
    System.out.print ("\n    "+Utilities.VariableName (type, index, flow)+" = "+
		      in.tempLocName (this, in.height()-arity(), flow)+
		      ";");
    return; }

  public void inflate (CodeGenerator g) {
    g.inflateInstructionLoad
      (Utilities.VariableName (type, index, g.getFlow()),
       in.tempLocName (this, in.height()-arity(), g.getFlow()));
    return; }

}
