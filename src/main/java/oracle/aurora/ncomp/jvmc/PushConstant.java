package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;

/**
 * Pushes a constant that the instruction itself holds: null or a small int, fixed by the opcode
 * or read from one (bipush) or two (sipush) operand bytes. The wide and floating constants are
 * the subclasses.
 */
class PushConstant extends Instruction {

  /**
   * The value pushed; 0 stands for null.
   */
  int value;

  /**
   * The target type of the value.
   */
  Type type;

  PushConstant (int op, int length, String pushType, String name, int value, Type type) {
    super();
    opcode= new Opcode(op, name,
		       OpcodeSignature.make(0, pushType), length);
    this.value= value;
    this.type= type;
    return; }

  Instruction extract (ByteCode bci) {
    super.extract (bci);
    // A length of 1 keeps the value passed to the constructor. A length of 2 reads a signed byte
    // (bipush), a length of 3 a signed short (sipush).
    switch (opcode.getLength()) {
    case 1:
      break;
    case 2:
      value= bci.sb1();
      break;
    case 3:
      value= bci.sb2();
      break;
    default:
      Utilities.error ("bad PushConstant instruction argument");
      break; }
    return this; }

  FlowState eval (DataFlowWalker flow) {
    super.eval (flow);
    out.rememberValueProducer (this, in.height());
    if (isNull()) {
      out.propagateAConstNullAttributes (in.height()); }
    return out; }

  /**
   * True for aconst_null.
   */
  boolean isNull () {
    return opcode.getPushValue().equals("a"); }

  /**
   * The value as C source: the null object, or the int.
   */
  Expression makeValue () {
    if (isNull()) {
      return new IdentifierExpression (0, RuntimeNames.nullObject); }
    return LoadConstant.makeIntConstant (value); }

  public String toString () {
    return
      super.toString ()+" "+
	opcode.getPushValue()+" "+value; }

  public void mockC (InstructionFlow flow) {
    mockC_emitLabel ();
    System.out.print ("\n    "+out.lvalueTempLocName (this, in.height(), flow)+" = "+
		      (isNull() ? RuntimeNames.nullObject.toString() : ""+value)+
		      ";");
    return; }

  /**
   * The value goes into the pushed temp as its target type: atemp0 = (jtc_object)(JTC_NULL_OBJECT).
   */
  public void inflate (CodeGenerator g) {
    g.inflateCast
      (Identifier.lookup (type.typeString ("", true, true)),
       Identifier.lookup (out.lvalueTempLocName (this, in.height(), g.getFlow())),
       makeValue ());
    return; }

}
