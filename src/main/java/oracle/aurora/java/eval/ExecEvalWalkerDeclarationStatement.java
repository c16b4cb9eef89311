/*
 * Execution rule for local variable declarations. For each declarator that names a plain
 * identifier, it creates a local field of the declared type, declares it in the walker's current
 * context, and sets its value to the walked declarator. The node itself comes back unchanged, so
 * the only effect is the set of new bindings in the context.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;

class ExecEvalWalkerDeclarationStatement extends ExecMethod
{
  public ExecEvalWalkerDeclarationStatement()
  {
    setSpecializers(new String[] {
	      "oracle.aurora.ncomp.tree.DeclarationStatement"
    });
  }

  Statement
  run( EvalWalker w , Syntax form )
  {
    DeclarationStatement node = (DeclarationStatement) form;
    Expression type = node . getType ( );
    Statement [ ] decls  = node . getStatements ( );

    if ( decls != null ) {

      for ( int i = 0 ; i < decls  . length ;  i++ ) {

	// Null entries and declarators of any other kind are skipped without error.
	if ( ( decls [ i ] != null ) &&
	     ( decls [ i ] instanceof VarDeclarationStatement ) ) {
	  VarDeclarationStatement vd = (VarDeclarationStatement)decls[i];
	  Expression v = w . variableName ( vd );

	  // Declarators whose name is not a plain identifier define nothing.
	  if ( ( v != null ) && ( v instanceof IdentifierExpression ) ) {
	    LocalField lf = w . makeVariableDefinition 
	      ( type , ((IdentifierExpression)v) . getId ( ) );
	    // Declaring comes before walking the declarator, so the name is already in the context
	    // while its initializer is walked.
	    w . getCtx  ( ) . declare ( w . getEnv  ( ) , lf );
	    // vd is a statement, so this call goes through Exec dispatch, not Eval.
	    lf . setValue ( w . follow ( vd ) );
	  }
	}
      }
    }
    return node;
  }

}
