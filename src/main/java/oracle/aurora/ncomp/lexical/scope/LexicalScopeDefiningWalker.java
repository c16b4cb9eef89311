package oracle.aurora.ncomp.lexical.scope;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.walkers.DefaultWalker;

/**
 *  A tree walker that opens a nested lexical scope for a statement <p>
 *
 *  Statements and expressions reached by this walker are handed to a
 *  resolving walker spawned for the statement, so that declarations
 *  inside it are registered in the nested scope.<p>
 *
 *   @see        oracle.aurora.ncomp.tree.DeclarationStatement
 *   @see        oracle.aurora.ncomp.tree.VarDeclarationStatement
 *   @see        oracle.aurora.ncomp.lexical.scope.LexicalScopeResolvingWalker
 */


public class
LexicalScopeDefiningWalker extends DefaultWalker {
    
    /**
     * Resolving walker spawned for the statement; every non-null node reached here is delegated to
     * it, so declarations land in its nested CheckContext rather than the parent's.
     */
    LexicalScopeResolvingWalker finder;

    /**
     * Create a walker to define name scopes.<p>
     * @param walker the parent walker containing the lexical scope of this walker.<p>
     * @param statement is the decendent statement from walker whose lexical scope 
     *                 is searched for. The root node containing the lexical scope is this statement itself.
     */

    public LexicalScopeDefiningWalker(LexicalScopeResolvingWalker walker, Statement statement) {
	super();
	// Spawning copies the parent's environment and chains a new CheckContext onto the parent's
	// context, so lookups still fall back to enclosing scopes.
	this.finder = walker.spawn(statement); 
    }
    
    
    // we need to hide the scope crossing walker behind this one
    public Statement follow(Statement statement) { 
	// Null statements are returned unchanged and never reach the spawned walker.
	if (statement != null) {
	    return finder.follow(statement);
	} else {
	    return statement;
	}
    }

    /**
     * Expressions take the same route as statements; null is passed back as is.
     */
    public Expression follow(Expression expr) {
        if (expr != null) {
            return finder.follow(expr);
        } else {
            return expr;
        }
    }
}
