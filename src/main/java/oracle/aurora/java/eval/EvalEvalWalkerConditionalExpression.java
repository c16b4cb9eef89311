package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.ConditionalExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * Evaluation rule for conditional expressions: folds the ternary to one branch when the condition
 * is already a constant.
 */
class EvalEvalWalkerConditionalExpression extends EvalMethod
{
  public EvalEvalWalkerConditionalExpression()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.ConditionalExpression"
    });
  }

  Expression
  run( EvalWalker w , Syntax form )
  {
    ConditionalExpression node = (ConditionalExpression) form;
    Expression cond = node . getCond ( );

    // Only a literal true picks the left branch; a literal false or a null condition yields the
    // right branch unevaluated, and a non-constant condition leaves the node unfolded.
    if ( ( cond != null )
	 && ( cond instanceof BooleanExpression ) // Constant Expression?
	 && ( ( (BooleanExpression)cond ).booleanValue() == true ) ) {

      return node . getLeft ( );
    }

    if ( ( cond != null ) && !( cond instanceof BooleanExpression ) ) {
      return node;
    }

    return node . getRight( );
  }

}
