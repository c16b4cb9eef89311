/*
 * Evaluation rule for method-call nodes: it builds an InvokeMethod operation from the environment
 * of the walker's shared State, the walker's current context and the node, and returns the
 * expression its execute produces.
 */
package oracle.aurora.java.eval;

import oracle.aurora.java.mop.InvokeMethod;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;

class EvalEvalWalkerMethodExpression extends EvalMethod
{
  public EvalEvalWalkerMethodExpression()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.MethodExpression"
    });
  }

  Expression
  run( EvalWalker w , Syntax form )
  {
    MethodExpression node = (MethodExpression) form;
    return new InvokeMethod( w . getState ( ).getEnv ( ) , w . getCtx ( ) , node ).execute ( );
  }

}
