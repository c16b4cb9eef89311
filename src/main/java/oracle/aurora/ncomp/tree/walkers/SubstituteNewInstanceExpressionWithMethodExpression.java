/*
 * Rewrites every object-creation expression in a syntax tree into a method call on a factory
 * expression, and leaves all other nodes to the default walk. The factory is either given to the
 * constructor or, when that is null, built on first use as the identifier syntaxFactory. The
 * method name is "new" followed by the string form of the creation expression's right operand.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;

public
class SubstituteNewInstanceExpressionWithMethodExpression
  extends DefaultWalker
{
    public SubstituteNewInstanceExpressionWithMethodExpression (Expression x) {
        setObjectToCall( x );
    }

    /**
     * Receiver of each generated call. When it is null, getObjectToCall fills it once from
     * computeObjectToCall and then reuses that single expression for every later rewrite.
     */
    public Expression objectToCall = null;
    public void setObjectToCall (Expression o) {
        objectToCall = o;
    }

    public Expression getObjectToCall () {
        if ( objectToCall == null ) {
            objectToCall = computeObjectToCall();
        }
        return objectToCall;
    }

    public Expression computeObjectToCall () {
        return new IdentifierExpression(0, Identifier.lookup("syntaxFactory"));
    }

    public Identifier makeMethodName (NewInstanceExpression e) {
        return Identifier.lookup("new" + e.getRight());
    }

    public Expression follow (Expression x) {
        if ( x instanceof NewInstanceExpression ) {
            NewInstanceExpression e = (NewInstanceExpression) x;
            // The call keeps the original source position. Its arguments are walked first, so
            // creations nested in them are rewritten too.
            return new MethodExpression(
              e.getWhere(),
              getObjectToCall(),
              makeMethodName( e ),
              follow( e.getArgs() )
            );
        } else {
            return super.follow( x );
        }
    }
}
