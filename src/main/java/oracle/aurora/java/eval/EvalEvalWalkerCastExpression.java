/*
 * Evaluates a cast expression by passing the target type's designator and the operand to Cast.
 * When no conversion results, it returns the cast expression itself.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.TypeExpression;

class EvalEvalWalkerCastExpression extends EvalMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public EvalEvalWalkerCastExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.CastExpression",
      }
      );
  }

  Expression run(EvalWalker walker, Syntax form)
  {
    Expression expr = null;
    Expression result = null;
    CastExpression castForm = (CastExpression) form;
    System.out.println("-- CastExpression form: " + castForm);
    expr =  castForm.getRight();
    Expression leftExpr = castForm.getLeft();

    // Dispatch happens only when the left side is a TypeExpression whose Type resolves to
    // non-null. The Type serves only for that check, while Cast receives whatever
    // TypeDesignator.get returns for typeExpr.
    if (leftExpr != null && leftExpr instanceof TypeExpression)
    {
      TypeExpression typeExpr = (TypeExpression) leftExpr;
      System.out.println("-- typeExpr: " + typeExpr);
      Type type;
      type = typeExpr.toType(null,null);
      System.out.println("-- type: " + type);
      if (type != null) {
        result = Cast.perform(walker, TypeDesignator.get(typeExpr), expr);
      }
    }
    // Null arrives both when dispatch is skipped and from the fallback Cast rule, so a cast that
    // cannot be converted is returned unchanged.
    if (result == null) {
      result = castForm;
    }
    return result;
  }
}
