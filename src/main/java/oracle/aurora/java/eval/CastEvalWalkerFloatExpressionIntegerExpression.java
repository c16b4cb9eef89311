/*
 * Cast rule chosen for a FloatExpression designator and an IntegerExpression value; it yields a
 * float constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerFloatExpressionIntegerExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerFloatExpressionIntegerExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.FloatExpression",
      "oracle.aurora.ncomp.tree.IntegerExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. A float keeps 24 significant bits, so large ints round:
   * 16777217 becomes 16777216.0f.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { FloatExpression te = (FloatExpression) typeClass; return Syntax.make((float) ((IntegerExpression) value).intValue());}
  }
}
