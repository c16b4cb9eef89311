/*
 * Cast rule chosen for an IntegerExpression designator and a LongExpression value; it yields an
 * int constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerIntegerExpressionLongExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerIntegerExpressionLongExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.IntegerExpression",
      "oracle.aurora.ncomp.tree.LongExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. Only the low 32 bits survive, so 4294967297L becomes 1
   * and 2147483648L becomes -2147483648.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { IntegerExpression te = (IntegerExpression) typeClass; return Syntax.make((int) ((LongExpression) value).longValue());}
  }
}
