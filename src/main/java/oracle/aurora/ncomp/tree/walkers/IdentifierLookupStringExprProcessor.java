/*
 * Callback mapping the string argument of a matched Identifier.lookup call to its replacement
 * expression.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.tree.Expression;

public interface IdentifierLookupStringExprProcessor {
    public Expression run(String r);
}
