/*
 * Adapter used by ComputeLexicalProjection for statements it does not handle itself. It creates
 * one child finder with a nested context, and each non-null statement reached is followed by that
 * child.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.tree.Statement;

class ComputeLexicalProjectionWalker extends DefaultWalker {

    ComputeLexicalProjection finderOld;
    ComputeLexicalProjection finder;

    ComputeLexicalProjectionWalker(ComputeLexicalProjection finderOld, Statement stat) {
        this.finderOld = finderOld;
        this.finder = new ComputeLexicalProjection(this.finderOld, stat);
    }

    public Statement follow(Statement stat) {
        if (stat != null) {
            finder.follow(stat);    
        }

        return stat;
    }
}
