/*
 * Evaluates a binary expression after Unify has brought its two operands to a shared form.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.BinaryExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

class EvalEvalWalkerBinaryExpression extends EvalMethod {

  // ========================================================================
  //  Method Definition
  // ========================================================================

  public EvalEvalWalkerBinaryExpression() {
    setSpecializers(new String[] {
      "oracle.aurora.ncomp.tree.BinaryExpression",
      }
      );
  }

  Expression run(EvalWalker walker, Syntax form)
  {
    BinaryExpression binaryExpression = (BinaryExpression) form;
    Expression lefte = binaryExpression.getLeft();
    Expression righte = binaryExpression.getRight();
    // Unify answers with a pair: the left operand at index 0 and the right at index 1.
    Expression[] crtd = Unify.run(walker, lefte, righte);
    lefte = crtd[0];
    righte = crtd[1];
    // The operands are written back into the form itself, so the caller's tree keeps the unified
    // operands after evaluate.
    binaryExpression.setLeft(lefte);
    binaryExpression.setRight(righte);
    return binaryExpression.evaluate();
  }
}
