/*
 * Lets a `GraphWalker` climb the referrer graph: the children of a referrer are the referrers of
 * the result it names, each one a `MemStatReferrer`.
 */
package oracle.aurora.memstat;

import oracle.aurora.util.Cursor;
import oracle.aurora.util.NodeStat;
import oracle.aurora.util.NodeTraverser;

class ReferrerTraverser implements NodeTraverser {
    public Cursor beginTraverse(Object node, NodeStat status) {
        return ((MemStatReferrer) node).ref.referrers.enumerate();
    }

    public void endTraverse(Object node, NodeStat status) {
    }

    public int scanMode(Object node) {
        return 0;
    }
}
