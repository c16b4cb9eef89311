package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;

/**
 * invokevirtual, and the base of the other invokes: the call goes through the method's call
 * macro (see XrefMethodInvocationBuilder), named by its alias, with the receiver, if any, the
 * arguments and, for a method that returns a value, the temp for the result last
 * (JTCV_foo(self, a1, r)).
 */
class InvokeVirtual extends Instruction {

  /**
   * The index of the method reference in the constant pool.
   */
  int index;

  /**
   * The stack slots the receiver and the arguments take, and the stack type of the result ("" for
   * void), from the constant pool when the instruction is evaluated.
   */
  int argumentSlots;
  String resultType = "";

  InvokeVirtual() {
    this(182, 3, "invokevirtual");
  }

  InvokeVirtual(int op, int length, String name) {
    super();
    opcode = new Opcode(op, name, OpcodeSignature.make(0, "*"), length);
  }

  Instruction extract(ByteCode code) {
    super.extract(code);
    index = code.ub2();
    // The operands after the index (invokeinterface's count and zero byte) are not needed.
    code.advance(opcode.getLength() - 3);
    return this;
  }

  /**
   * True if the call has no receiver.
   */
  boolean isStatic() {
    return false;
  }

  /**
   * The call macro, registered with the flow's method call information.
   */
  Identifier callMacroName(InstructionFlow flow) {
    return Utilities.methodCallVirtual(flow, index);
  }

  protected int arity() {
    return argumentSlots;
  }

  FlowState eval(DataFlowWalker walker) {
    InstructionFlow flow = walker.getFlow();
    argumentSlots = Utilities.methodPopArgs(flow, index, isStatic());
    resultType = Utilities.MethodReturnValue(flow, index);
    super.eval(walker);
    if (!isStatic())
      out.propagateNullCheckedAttributes(in.height() - arity(), in);
    return out;
  }

  protected void evalPopAndPush(DataFlowWalker walker) {
    out.pop(arity());
    out.push(resultType);
  }

  /**
   * A check is needed unless the flow knows the receiver is not null.
   */
  public boolean NullPointerCheck() {
    return in != null && !isStatic() && !in.localNullChecked(in.height() - arity());
  }

  /**
   * The result comes back in its temp, the macro's last argument.
   */
  protected void addOperands(CodeGenerator codeGen, ExpressionStack operands) {
    if (resultType.length() > 0)
      addLvalueToOperands(this, codeGen, operands);
  }

  protected String lvalueName(CodeGenerator codeGen) {
    return null;
  }

  public void mockC(InstructionFlow flow) {
    mockC_emitLabel();
    System.out.print("\n    " + opcode.getMnemonicName().toUpperCase() + "(");
    mockC_args(arity(), flow);
    if (resultType.length() > 0)
      System.out.print((arity() > 0 ? ", " : "") +
                       out.lvalueTempLocName(this, in.height() - arity(), flow));
    System.out.print("); /* " + index + " */");
  }

  public void inflate(CodeGenerator codeGen) {
    Identifier macroName = callMacroName(codeGen.getFlow());
    if (!isStatic())
      inflateNullCheckPreamble(codeGen);
    codeGen.inflateVoidCallStatement(macroName, inflateArguments(codeGen));
  }
}
