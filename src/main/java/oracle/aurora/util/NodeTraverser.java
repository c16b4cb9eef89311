package oracle.aurora.util;

/**
 * The NodeTraverser interface supplies the per-node operations used when
 * traversing a graph composed of user-defined nodes.
 */

public interface NodeTraverser {
    /**
     * Specifies depth-first mode of graph traversal.
     */
    public static final int depthFirst = 0;

    /**
     * Specifies breadth-first mode of graph traversal.
     */
    public static final int breadthFirst = 1;

    /**
    * Begin traversal of <code>node</code>.
     * @param associatedData the status record associated with <code>node</code>.
     * @return a cursor over the node's successors.
     */
    public Cursor beginTraverse(Object node, NodeStat associatedData);

    /**
     * This method performs any needed per-node operations when a graph traversal terminates traversal of
     * the current <code>node</code>.
     */
    public void endTraverse(Object node, NodeStat associatedData);

    /**
    * This method returns the mode to be applied to the traversal proceeding through <code>node</code>.
     */
    public int scanMode(Object node);
}
