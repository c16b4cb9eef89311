/*
 * Evaluation rule for field-access nodes: it builds a GetField operation from the environment of
 * the walker's shared State, the walker's current context and the node, and returns the expression
 * that operation's execute produces.
 */
package oracle.aurora.java.eval;

import oracle.aurora.java.mop.GetField;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.Syntax;

class EvalEvalWalkerFieldExpression extends EvalMethod
{
  public EvalEvalWalkerFieldExpression()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.FieldExpression"
    });
  }

  Expression
  run( EvalWalker w , Syntax form )
  {
    FieldExpression node = (FieldExpression) form;
    return new GetField ( w.getState ( ) . getEnv ( ) , w . getCtx ( ) , node ).execute ( );
  }

}
