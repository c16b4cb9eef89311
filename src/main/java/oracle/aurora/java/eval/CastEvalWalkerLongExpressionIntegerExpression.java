/*
 * Cast rule chosen for a LongExpression designator and an IntegerExpression value; it yields a
 * long constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerLongExpressionIntegerExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerLongExpressionIntegerExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.LongExpression",
      "oracle.aurora.ncomp.tree.IntegerExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. The int is sign-extended, so -1 stays -1 and no int
   * value changes.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { LongExpression te = (LongExpression) typeClass; return Syntax.make((long) ((IntegerExpression) value).intValue());}
  }
}
