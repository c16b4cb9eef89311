/*
 * Adapter handed to Statement.traverse. It builds one child
 * ComputeLexicalProjectionForClosureVariables whose CheckContext is nested under the parent
 * finder's, and sends every statement it reaches to that child, so declarations inside share the
 * nested scope.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.tree.Statement;

class ComputeLexicalProjectionForClosureVariablesWalker extends DefaultWalker {

    ComputeLexicalProjectionForClosureVariables finderOld;
    ComputeLexicalProjectionForClosureVariables finder;

    ComputeLexicalProjectionForClosureVariablesWalker(ComputeLexicalProjectionForClosureVariables finderOld,
                                    Statement stat) {
        this.finderOld = finderOld;
        this.finder = new ComputeLexicalProjectionForClosureVariables(this.finderOld, stat);
    }

    public Statement follow(Statement stat) {
        if (stat != null) {
            finder.follow(stat);    
        }

        return stat;
    }
}
