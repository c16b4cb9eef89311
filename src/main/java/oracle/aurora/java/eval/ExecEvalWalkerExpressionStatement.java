/*
 * Execution rule for expression statements: the statement is traversed with the evaluating walker
 * itself, so its expression is folded in the current scope, and the traversal result is returned
 * as a statement.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class ExecEvalWalkerExpressionStatement extends ExecMethod
{
  public ExecEvalWalkerExpressionStatement()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.ExpressionStatement"
    });
  }

  Statement
  run( EvalWalker w , Syntax form )
  {
    ExpressionStatement node = (ExpressionStatement) form;
    return (Statement) node . traverseInstance ( w );
  }

}
