/*
 * Default processor: prints each name to standard output and returns null as the replacement
 * expression.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.tree.Expression;

class IdentifierLookupStringExprTrivialProcessor implements IdentifierLookupStringExprProcessor{

    public Expression run(String name) {

	System.out.println("-- seen name: " + name);
	return null;
    }
}
