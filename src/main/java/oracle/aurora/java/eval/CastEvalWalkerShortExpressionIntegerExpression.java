/*
 * Cast rule chosen for a ShortExpression designator and an IntegerExpression value; it yields a
 * short constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.ShortExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerShortExpressionIntegerExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerShortExpressionIntegerExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.ShortExpression",
      "oracle.aurora.ncomp.tree.IntegerExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. The int keeps its low 16 bits as a signed value, so
   * 70000 becomes 4464 and 32768 becomes -32768.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { ShortExpression te = (ShortExpression) typeClass; return Syntax.make((short) ((IntegerExpression) value).intValue());}
  }
}
