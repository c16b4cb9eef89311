/*
 * Cast rule chosen when the type designator is a ByteExpression and the value is an
 * IntegerExpression; it yields a byte constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.ByteExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerByteExpressionIntegerExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerByteExpressionIntegerExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.ByteExpression",
      "oracle.aurora.ncomp.tree.IntegerExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. The int keeps its low 8 bits, so 300 becomes 44 and 128
   * becomes -128.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { ByteExpression te = (ByteExpression) typeClass; return Syntax.make((byte) ((IntegerExpression) value).intValue());}
  }
}
