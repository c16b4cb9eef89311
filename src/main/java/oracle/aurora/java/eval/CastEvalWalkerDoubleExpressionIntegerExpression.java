/*
 * Cast rule chosen for a DoubleExpression designator and an IntegerExpression value; it yields a
 * double constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerDoubleExpressionIntegerExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerDoubleExpressionIntegerExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.DoubleExpression",
      "oracle.aurora.ncomp.tree.IntegerExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. Every int fits exactly in a double, so 7 becomes 7.0
   * and no value loses precision.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { DoubleExpression te = (DoubleExpression) typeClass; return Syntax.make((double) ((IntegerExpression) value).intValue());}
  }
}
