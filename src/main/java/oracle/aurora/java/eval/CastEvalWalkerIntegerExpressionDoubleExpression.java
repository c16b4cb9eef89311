/*
 * Cast rule chosen for an IntegerExpression designator and a DoubleExpression value; it yields an
 * int constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerIntegerExpressionDoubleExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerIntegerExpressionDoubleExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.IntegerExpression",
      "oracle.aurora.ncomp.tree.DoubleExpression",
      }
      );
  }

  /**
   * Java truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3. NaN gives 0, and values
   * beyond the int range give the nearest bound.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { IntegerExpression te = (IntegerExpression) typeClass; return Syntax.make((int) ((DoubleExpression) value).doubleValue());}
  }
}
