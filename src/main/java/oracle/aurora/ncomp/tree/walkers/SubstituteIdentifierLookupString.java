/*
 * Walks expressions and replaces each matching call with the processor's result for its string
 * literal; that result is returned as is and not traversed further. Method and receiver names are
 * compared by reference with identifiers taken from Identifier.lookup, so matching relies on that
 * method giving one instance per name. Every other expression, including non-matching method
 * calls, gets the default traversal.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.StringExpression;

/** Replaces calls of the form Identifier.lookup("...") with the expression
 * the processor builds from the string argument.
 */
public class SubstituteIdentifierLookupString extends DefaultWalker {

    private IdentifierLookupStringExprProcessor processor;

    /**
     * Without a processor, the trivial one is used, which replaces each match with null.
     */
    public SubstituteIdentifierLookupString() {
        this(new IdentifierLookupStringExprTrivialProcessor());
    }

    public SubstituteIdentifierLookupString(IdentifierLookupStringExprProcessor processor) {
        this.processor = processor;
    }

    private Identifier idLookup = Identifier.lookup("lookup");
    private Identifier idIdentifier = Identifier.lookup("Identifier");

    public Expression follow(Expression expr) {

        Expression decl;

        decl = expr;
        if (decl != null && decl instanceof MethodExpression) {

            MethodExpression mexpr = (MethodExpression) expr;

            if (mexpr.getId() == idLookup) {

                Expression retExpr = mexpr.getRight();
                decl = retExpr;
                if (decl != null && decl instanceof IdentifierExpression) {

                    IdentifierExpression iexpr = (IdentifierExpression) retExpr;
                    if (iexpr.getIdentidier() == idIdentifier) {

                        Expression[] retArgs = mexpr.getArgs();
                        Expression arg;
                        // Only the first argument is inspected; a call whose first argument is not
                        // a string literal is traversed normally.
                        if (retArgs != null && retArgs.length > 0 && (arg = retArgs[0]) != null &&
                            arg instanceof StringExpression) {

                            StringExpression rexpr = (StringExpression) arg;

                            return processor.run(rexpr.getString());
                        }
                    }
                }
            }

            return super.follow(mexpr);
        } else {
            return super.follow(expr);
        }

    }
}
