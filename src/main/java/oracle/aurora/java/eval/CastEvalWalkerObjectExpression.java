/*
 * Cast rule with the broadest specializers: java.lang.Object for the designator and Expression for
 * the value.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;

class CastEvalWalkerObjectExpression extends CastMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public CastEvalWalkerObjectExpression() {
    setSpecializers(new String[] {
      "java.lang.Object",
      "oracle.aurora.ncomp.tree.Expression",
      }
      );
  }

  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    // Null signals that no conversion was made; the cast-expression evaluator then returns its
    // original form.
    return null;
  }
}
