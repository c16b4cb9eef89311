/*
 * Models a bytecode that pushes a local variable onto the operand stack. extract reads the
 * variable index, eval records which stack slot it produces, and inflate emits an assignment from
 * the C local to that slot's temporary.
 */
package oracle.aurora.ncomp.jvmc;

class Load extends Instruction {

  int value;

  Load (int op, int length, String pushType, String name, int value) {
    super();
    opcode= new Opcode(op, name,
		       OpcodeSignature.make(0, pushType), length);
    this.value= value;
    return; }

  Instruction extract (ByteCode bci) {
    super.extract (bci);
    // A one-byte form keeps the index given to the constructor; a two-byte form reads it as an
    // unsigned byte operand.
    switch (opcode.getLength()) {
    case 1:
      break;
    case 2:
      value= bci.ub1();
      break;
    default:
      Utilities.error ("bad Load instruction argument");
      break; }
    return this; }

  FlowState eval (DataFlowWalker flow) {
    super.eval (flow);
    // Slot in.height()-arity() receives the value; it is marked as produced here and takes the
    // load attributes of local value.
    out.rememberValueProducer (this, in.height()-arity());
    out.propagateLoadAttributes (in.height()-arity(), value, this);
    return out; }

  public String toString () {
    return
      super.toString ()+" "+
	opcode.getPushValue()+" "+value; }

  public void mockC (InstructionFlow flow) {
    mockC_emitLabel ();
    System.out.print ("\n    "+out.lvalueTempLocName (this, in.height(), flow)+" = "+
		      Utilities.VariableName
		        (opcode.getPushType(), value, flow)+
		      ";");

    return; }

  public void inflate (CodeGenerator g) {
    g.inflateInstructionLoad
      (out.lvalueTempLocName (this, in.height(), g.getFlow()),
       Utilities.VariableName (opcode.getPushType(), value, g.getFlow()));
    return; }

}
