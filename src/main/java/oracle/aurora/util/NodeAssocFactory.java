package oracle.aurora.util;

/**
 * "Node Association Factory Interface"
 * This interface allows a user to specify how to create a NodeStat record
 * in terms of its node.
 * @see NodeStat
 */

public interface NodeAssocFactory {

    /**
     * Return a <code>NodeStat</code> relative to <code>node</code>.
     */
    public Object create(Object node);
}
