/*
 * Evaluation rule for object-creation nodes: it builds a CallConstructor operation from the
 * environment of the walker's shared State, the walker's current context and the node, and returns
 * the expression that execute produces in place of the node.
 */
package oracle.aurora.java.eval;

import oracle.aurora.java.mop.CallConstructor;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.Syntax;

class EvalEvalWalkerNewInstanceExpression extends EvalMethod
{
  public EvalEvalWalkerNewInstanceExpression()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.NewInstanceExpression"
    });
  }

  Expression
  run( EvalWalker w , Syntax form )
  {
    NewInstanceExpression node = (NewInstanceExpression) form;
    return new CallConstructor( w.getState ().getEnv () , w . getCtx ( ) , node ).execute ( );
  }

}
