package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * Pushes the float 0, 1 or 2, made like a float from the constant pool: the value and its bits.
 */
class PushConstantFloat extends PushConstant {

  PushConstantFloat (int op, String name, int value) {
    super(op, 1, "f", name, value, EoType.eoFloat); }

  public void inflate (CodeGenerator g) {
    float floatValue= (float)value;
    Expression[] args= new Expression[] {
      Syntax.make (floatValue),
      LoadConstant.makeIntConstant (Float.floatToIntBits (floatValue)) };
    g.inflateInstruction (out.lvalueTempLocName (this, in.height(), g.getFlow()),
			  RuntimeNames.constFloat, args);
    return; }
  }
