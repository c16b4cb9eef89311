/*
 * Execution rule that actually runs while loops: each pass re-folds the condition and walks the
 * body only while the condition folds to a literal true.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.WhileStatement;

class ExecEvalWalkerWhileStatement extends ExecMethod
{
  public ExecEvalWalkerWhileStatement()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.WhileStatement"
    });
  }

  Statement
  run( EvalWalker w , Syntax form )
  {
    WhileStatement node = (WhileStatement) form;
    Statement result = node;
    while ( true ) {
      Expression cond = w . follow ( node . getCond ( ) );

      // A null, non-constant or false condition ends the loop; if that happens on the first pass,
      // the original node is returned, so a loop whose condition cannot be folded stays as
      // written.
      if ( ( cond == null ) ||
	   ( cond instanceof BooleanExpression )  == false
	   || ( ( (BooleanExpression)cond ) . booleanValue( ) == false ) ) {

	break;
      }
      Statement body = w . follow ( node . getBody ( ) );
      // After one or more passes, the result is a new loop built from the last true condition and
      // the last walked body.
      result = new WhileStatement ( 0 , cond , body );
    }
    
    return result;
  }
}
