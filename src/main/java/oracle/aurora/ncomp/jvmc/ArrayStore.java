package oracle.aurora.ncomp.jvmc;

/**
 * Stores a value into an element of an array: the array, the index and the value are popped.
 * The array is checked for null first; the store's macro (JTC_IASTORE ...) checks the index.
 */
class ArrayStore extends Instruction {

  /**
   * pop is the number of stack slots the array, the index and the value take.
   */
  ArrayStore(int op, int pop, String name) {
    super();
    opcode = new Opcode(op, name, OpcodeSignature.make(pop, ""), 1);
  }

  Instruction extract(ByteCode code) {
    super.extract(code);
    code.incrementArrayStoreTotalCount();
    return this;
  }

  /**
   * After the store the array is known not to be null.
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
