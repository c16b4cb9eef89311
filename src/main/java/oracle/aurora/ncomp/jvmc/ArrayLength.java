package oracle.aurora.ncomp.jvmc;

/**
 * The length of an array: the array is popped and checked for null, its length pushed.
 */
class ArrayLength extends Instruction {

  /**
   * Called as (opcode, length, pop, push, name), as the Instruction constructor takes them.
   */
  ArrayLength(int op, int length, int pop, String pushType, String name) {
    super(op, length, pop, pushType, name);
  }

  /**
   * After the instruction the array is known not to be null.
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
