/*
 * Cast rule chosen for a CharExpression designator and an IntegerExpression value; it yields a
 * char constant.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.CharExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class CastEvalWalkerCharExpressionIntegerExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerCharExpressionIntegerExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.CharExpression",
      "oracle.aurora.ncomp.tree.IntegerExpression",
      }
      );
  }

  /**
   * The designator only selects this rule. The int keeps its low 16 bits as an unsigned char, so
   * 65 becomes 'A' and -1 becomes 65535.
   */
  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    { CharExpression te = (CharExpression) typeClass; return Syntax.make((char) ((IntegerExpression) value).intValue());}
  }
}
