package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;

/**
 * Pushes the long 0 or 1. Like a long from the constant pool it is made from its two halves
 * into the pushed temp.
 */
class PushConstantLong extends PushConstant {

  PushConstantLong (int op, String name, int value) {
    super(op, 1, "xl", name, value, EoType.sb8); }

  public void inflate (CodeGenerator g) {
    ExpressionStack stack= new ExpressionStack(3);
    stack.push (LoadConstant.makeIntConstant (0));
    stack.push (LoadConstant.makeIntConstant (value));
    stack.push (g.makeArgument
      (out.lvalueTempLocName (this, in.height(), g.getFlow())));
    g.inflateVoidCallStatement (RuntimeNames.makeConstLong, stack.toArray());
    return; }
  }
