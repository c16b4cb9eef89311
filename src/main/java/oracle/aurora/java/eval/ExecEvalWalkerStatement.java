/*
 * Execution rule for the general Statement type: the statement is traversed with a new
 * scope-defining walker built from the evaluating walker and the statement, and the traversal
 * result becomes the returned statement.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.lexical.scope.LexicalScopeDefiningWalker;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class ExecEvalWalkerStatement extends ExecMethod
{
  public ExecEvalWalkerStatement()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.Statement"
    });
  }

  Statement
  run ( EvalWalker w , Syntax form )
  {
    Statement result = (Statement) form;
    LexicalScopeDefiningWalker nw = new LexicalScopeDefiningWalker ( w , result );
    return (Statement) (( Statement ) form) . traverseInstance (nw);
  }

}
