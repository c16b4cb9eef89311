/*
 * Walks a four-node graph with a cycle, starting from root a, with a NodeTraverser whose scan mode
 * is depth first or breadth first. The traverser logs the begin and end of each node and hands the
 * walker a cursor over that node's successors from the edge table. The walk helper prints each
 * node the walker yields, with the node and successor index it was reached through.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class GraphWalkerTest {

    /** a -> b c, b -> d, c -> d a */
    static final Hashtable edges = new Hashtable();
    static {
        edges.put("a", new OrderedCollection(new Object[] { "b", "c" }));
        edges.put("b", new OrderedCollection(new Object[] { "d" }));
        edges.put("c", new OrderedCollection(new Object[] { "d", "a" }));
        edges.put("d", new OrderedCollection());
    }

    static class Traverser implements NodeTraverser {
        int mode;
        StringBuffer log = new StringBuffer();
        Traverser(int mode) { this.mode = mode; }
        public Cursor beginTraverse(Object node, NodeStat s) {
            log.append('<').append(node);
            return ((OrderedCollection)edges.get(node)).enumerate();
        }
        public void endTraverse(Object node, NodeStat s) { log.append('>').append(node); }
        public int scanMode(Object node) { return mode; }
    }

    /**
     * walkRoot comes before the first next; after each next, getTraversal(0), when the context is
     * not empty, holds the node the current one was reached from, with its cursor on the edge that
     * was followed.
     */
    static String walk(GraphWalker w, Traverser t) {
        w.walkRoot("a", t, true);
        StringBuffer sb = new StringBuffer();
        while (w.next()) {
            sb.append(w.get());
            if (w.getContext().getSize() > 0) {
                NodeTraversal nt = w.getTraversal(0);
                sb.append('(').append(nt.node).append(nt.cursor.getIndex()).append(')');
            }
            sb.append(' ');
        }
        return sb.toString();
    }

    @Test
    void depthFirst() {
        Traverser t = new Traverser(NodeTraverser.depthFirst);
        GraphWalker w = new GraphWalker(false, null, null);
        // Depth first yields d through b's first edge before c; with false as first argument, d
        // and a reached again from c are not yielded.
        assertEquals("a b(a0) d(b0) c(a1) ", walk(w, t));
        // Each node ends only after all its successors.
        assertEquals("<a<b<d>d>b<c>c>a", t.log.toString());
        assertEquals(NodeStat.statTraversed, w.getNodeStat("d").status);
    }

    @Test
    void breadthFirst() {
        Traverser t = new Traverser(NodeTraverser.breadthFirst);
        // Breadth first yields both of a's successors, b and c, before d, yet the begin and end
        // log is the same as for depth first.
        assertEquals("a b(a0) c(a1) d(b0) ", walk(new GraphWalker(false, null, null), t));
        assertEquals("<a<b<d>d>b<c>c>a", t.log.toString());
    }

    @Test
    void everyReferenceWithItsSlot() {
        // as a heap analysis records its referrers
        Traverser t = new Traverser(NodeTraverser.depthFirst);
        // With true as first argument every edge is yielded, so d and a come again as d(c0) and
        // a(c1); the object the factory creates for a node is kept as that node's status userData.
        GraphWalker w = new GraphWalker(true, null, new NodeAssocFactory() {
            public Object create(Object node) { return "stat of " + node; }
        });
        assertEquals("a b(a0) d(b0) c(a1) d(c0) a(c1) ", walk(w, t));
        assertEquals("stat of c", w.getStatus("c").userData);
        int n = 0;
        Cursor all = w.getAllNodes();
        while (all.next())
            n++;
        // getAllNodes holds each distinct node once: 4, although six visits were yielded.
        assertEquals(4, n);
    }
}
