/*
 * Evaluation rule for the Expression node type: it asks the node to evaluate itself and returns
 * whatever expression that yields to the walker.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

class EvalEvalWalkerExpression extends EvalMethod
{
  public EvalEvalWalkerExpression()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.Expression"
    });
  }

  Expression
  run( EvalWalker w , Syntax form )
  {
    Expression node = (Expression) form;
    return node . evaluate ( );
  }

}
