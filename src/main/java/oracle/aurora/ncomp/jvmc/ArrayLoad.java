package oracle.aurora.ncomp.jvmc;

/**
 * Loads an element of an array: the array and the index are popped, the element pushed. The
 * array is checked for null first; the load's macro (JTC_IALOAD ...) checks the index.
 */
class ArrayLoad extends Instruction {

  ArrayLoad(int op, String pushType, String name) {
    super();
    opcode = new Opcode(op, name, OpcodeSignature.make(2, pushType), 1);
  }

  /**
   * After the load the array is known not to be null.
   */
  FlowState eval(DataFlowWalker walker) {
    super.eval(walker);
    out.propagateNullCheckedAttributes(in.height() - arity(), in);
    return out;
  }

  /**
   * A check is needed unless the flow knows the array is not null.
   */
  public boolean NullPointerCheck() {
    return in != null && !in.localNullChecked(in.height() - arity());
  }

  public void inflate(CodeGenerator codeGen) {
    inflateNullCheckPreamble(codeGen);
    inflate(this, codeGen);
  }
}
