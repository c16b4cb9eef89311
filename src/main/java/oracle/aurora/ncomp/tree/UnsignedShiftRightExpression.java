/*
 * Models Java's unsigned right shift (>>>): eval computes int and long constant results, simplify
 * drops shifts that cannot change the value, and codeOperation emits the shift opcode for the
 * operand type.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.Environment;

public
class UnsignedShiftRightExpression extends BinaryShiftExpression {

  //------------------------------------------------------------------------

  public UnsignedShiftRightExpression (int where, Expression left,
				       Expression right)
  {
    // 28: unsigned shift right operator code
    super (28, where, left, right);
  }
  
  //------------------------------------------------------------------------

  Expression eval (int a, int b) {
    return new IntExpression (where, a >>> b);
  }

  Expression eval (long a, long b) {
    // A long shift uses only the low six bits of the count, so narrowing b to int does not change
    // the result.
    return new LongExpression (where, a >>> (int) b);
  }

  /**
   * Zero shifted stays zero, and a zero count leaves the value unchanged, so both cases reduce to
   * the left operand.
   */
  Expression simplify() {
    if (left.equals (0) || right.equals (0))
      return left;
    return this;
  }

  void codeOperation (Environment env, Context ctx, Assembler asm) {
    // 124: iushr opcode, offset by the operand type
    asm.add (where, 124 + type.getTypeCodeOffset());
  }

  //------------------------------------------------------------------------
}
