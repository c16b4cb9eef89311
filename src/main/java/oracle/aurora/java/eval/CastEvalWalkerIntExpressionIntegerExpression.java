/*
 * Cast rule chosen for an IntExpression designator and an IntegerExpression value; it makes an int
 * constant from the value's int.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerIntExpressionIntegerExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerIntExpressionIntegerExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.IntExpression",
      "oracle.aurora.ncomp.tree.IntegerExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. The value passes through unchanged, so 42 stays 42.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { IntExpression te = (IntExpression) typeClass; return Syntax.make(((IntegerExpression) value).intValue());}
  }
}
