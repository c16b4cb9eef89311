package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;

/**
 * getstatic, putstatic, getfield and putfield: the access goes through the field's accessor
 * macro (see FieldAccessorBuilder), named by its alias: a getter takes the object, if any, and
 * the temp for the value (JTGF_x(o, r)), a setter the object, if any, and the value
 * (JTPF_x(o, val)).
 */
class Accessor extends Instruction {

  /**
   * The index of the field reference in the constant pool.
   */
  int index;

  /**
   * The stack type of the field's value, from the constant pool when the instruction is
   * evaluated.
   */
  String fieldType = "";

  /**
   * objects is the number of objects popped: 0 for the statics, 1 for the instance fields. A
   * getter pushes the value ("*", its type is found in eval), a setter ("") pops it as well.
   */
  Accessor(int op, int objects, String pushType, String name) {
    super();
    opcode = new Opcode(op, name, OpcodeSignature.make(objects, pushType), 3);
  }

  Instruction extract(ByteCode code) {
    super.extract(code);
    index = code.ub2();
    return this;
  }

  boolean isGetter() {
    return opcode.getPush() > 0;
  }

  boolean isStatic() {
    return opcode.getPop() == 0;
  }

  /**
   * The object and, for a setter, the value.
   */
  protected int arity() {
    return opcode.getPop() + (isGetter() ? 0 : fieldType.length());
  }

  FlowState eval(DataFlowWalker walker) {
    fieldType = Utilities.getFieldType(walker.getFlow(), index);
    super.eval(walker);
    if (!isStatic())
      out.propagateNullCheckedAttributes(in.height() - arity(), in);
    return out;
  }

  protected void evalPopAndPush(DataFlowWalker walker) {
    out.pop(arity());
    if (isGetter())
      out.push(fieldType);
  }

  /**
   * A check is needed unless the flow knows the object is not null.
   */
  public boolean NullPointerCheck() {
    return in != null && !isStatic() && !in.localNullChecked(in.height() - arity());
  }

  /**
   * The accessor macro, registered with the flow's field access information.
   */
  String accessorMacroName(InstructionFlow flow) {
    if (isGetter())
      return isStatic() ? Utilities.staticFieldGetterMacroName(flow, index)
                        : Utilities.fieldGetterMacroName(flow, index);
    return isStatic() ? Utilities.staticFieldSetterMacroName(flow, index)
                      : Utilities.fieldSetterMacroName(flow, index);
  }

  /**
   * A getter's value comes back in its temp, the macro's last argument.
   */
  protected void addOperands(CodeGenerator codeGen, ExpressionStack operands) {
    if (isGetter())
      addLvalueToOperands(this, codeGen, operands);
  }

  protected String lvalueName(CodeGenerator codeGen) {
    return null;
  }

  protected void mockC_primary(InstructionFlow flow) {
    System.out.print((arity() > 0 ? ", " : "") + index);
  }

  public void inflate(CodeGenerator codeGen) {
    Identifier macroName = Identifier.lookup(accessorMacroName(codeGen.getFlow()));
    if (!isStatic())
      inflateNullCheckPreamble(codeGen);
    codeGen.inflateVoidCallStatement(macroName, inflateArguments(codeGen));
  }
}
