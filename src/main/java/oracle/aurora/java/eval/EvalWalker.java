/*
 * Walks syntax trees under lexical scope and folds them as it goes: expressions are sent to the
 * Eval generic function, statements to Exec, and reads of variables are replaced by their bound
 * values. Every walker spawned for a nested statement shares the same State, whose environment
 * serves as the fallback for names no lexical scope binds. The static block registers the rule
 * sets when this class is initialized, so dispatch never runs against empty rule tables.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.lexical.scope.LexicalScopeResolvingWalker;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;

class EvalWalker extends LexicalScopeResolvingWalker
{
  /**
   * Both constructors set this; getVariableValue reads its environment, so a walker without a
   * State cannot resolve unbound names.
   */
  private State state = null;

  static {
    EvalMethods . init ();
    ExecMethods . init ();
    UnifyMethods . init ();
    CastMethods . init ();
  }

  public void
  setState ( State s )
  {
    state = s;
  }

  public State
  getState ()
  {
    return state;
  }

  /**
   * The declaration rule uses this result only when it is a plain identifier.
   */
  public Expression
  variableName ( VarDeclarationStatement vd )
  {
    return declarator ( null , vd );
  }

  public LocalField
  makeVariableDefinition ( Expression type , Identifier name )
  {
    return makeLocalField ( type  , name );
  }

  /**
   * Assignment to a plain name binds the name to the folded right side and yields that value; for
   * x = y = 5, the inner assignment binds y to the walked 5, and x is then bound to the same
   * value. Assignment to any other target comes back unchanged, and its right side is not walked.
   */
  public Expression 
  follow ( Expression expr )
  {
    if ( ( expr != null ) && ( expr instanceof AssignExpression ) ) {
      AssignExpression ae = (AssignExpression)expr;
      Expression result = ae ;
      Expression left = ae . getLeft ( );

      if ( ( left != null ) && ( left instanceof IdentifierExpression  ) ) {
	IdentifierExpression ie = (IdentifierExpression) left;
	Identifier id = ie.getId();
	result = follow ( ae.getRight() );
	setVariableValue ( id , result );
      }
      return result ;
    }

    // A bound name yields its value; an unbound one stays as the name, so unknown variables remain
    // symbolic.
    if ( ( expr != null ) && ( expr  instanceof IdentifierExpression ) ) {
       IdentifierExpression ie = (IdentifierExpression)expr;
       Expression value = getVariableValue ( ie . getId ( ) );
       if ( value != null )
	 return value;
       return ie;
    }

    // Any other node is first traversed with this walker, and the traversal result is then
    // dispatched through Eval for the final rewrite.
    if ( expr != null )
      expr = Eval . run ( this , expr . traverseInstance ( this ) );

    return expr;
  }

  /**
   * Lexical bindings win; the State's environment is consulted only when none is found, and a
   * value stored there that is not an Expression counts as unbound.
   */
  public Expression
  getVariableValue ( Identifier name )
  {
    Expression result = super . getVariableValue ( name );

    if ( result == null ) { // Look also to the environment
      Object value = getState () . getEnv ( ) . getValue ( name . toString ( ) );
      if ( ( value != null ) && ( value instanceof Expression ) )
	result = (Expression)value;
    }

    return result ;
  }

  /**
   * Statements go to Exec dispatch, which selects an execution rule by the statement's node type.
   */
  public Statement
  follow ( Statement stmt )
  {
    return Exec . run ( this , stmt );
  }

  public
  EvalWalker ( State s , FieldDefinition f )
  {
    super ( s . getEnv ( ) , f );
    setState ( s );
  }

  protected
  EvalWalker ( EvalWalker w , Statement stmt )
  {
    super ( w , stmt );
    setState ( w . getState ( ) );
  }

  /**
   * The child walker shares this walker's State, so environment values and recorded results stay
   * visible inside nested statements.
   */
  public LexicalScopeResolvingWalker
  spawn (Statement stmt )
  {
    EvalWalker w = new EvalWalker ( this , stmt );
    return w;
  }

  /**
   * The type expression is resolved against this walker's environment and context; the other
   * constructor arguments are left at zero or null.
   */
  protected LocalField
  makeLocalField ( Expression type , Identifier name )
  {
    return new LocalField ( 0 , null , 0 ,
			    type . toType ( getEnv () , getCtx () ) ,
			    name );
  }
}
