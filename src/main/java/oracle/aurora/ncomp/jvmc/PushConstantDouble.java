package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.c.CDoubleExpression;

/**
 * Pushes the double 0 or 1, made like a double from the constant pool: the value and the high
 * and low words of its bits.
 */
class PushConstantDouble extends PushConstant {

  PushConstantDouble (int op, String name, int value) {
    super(op, 1, "xd", name, value, EoType.eoDouble); }

  public void inflate (CodeGenerator g) {
    double doubleValue= (double)value;
    long longRep= Double.doubleToLongBits (doubleValue);
    Expression[] args= new Expression[] {
      new CDoubleExpression (0, doubleValue),
      LoadConstant.makeIntConstant ((int)(longRep >>> 32)),
      LoadConstant.makeIntConstant ((int)(longRep & 0xffffffff)) };
    g.inflateInstruction (out.lvalueTempLocName (this, in.height(), g.getFlow()),
			  RuntimeNames.makeConstDouble, args);
    return; }
  }
