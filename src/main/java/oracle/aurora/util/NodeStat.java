package oracle.aurora.util;

/**
 * Subclasses of this class contain information about a node in a graph.
 */

public class NodeStat {

    /**
     * The node, its status (has the node been enumerated?), and
     * user-defined associative information.
     */
    public Object node;
    public int status;
    public Object userData;	// For user-defined associative information.

    /**
     * Default constructor
     */
    protected NodeStat()
    {
    }

    /**
     * Construct a NodeStat object to signify that a particular
     * node is "initial" (has just been introduced to the graph traverser).
     * @param node the node in question.
     * @param userData user-specified associative data used by NodeAssocFactory
     * to associate with the NodeStat record.
     */
    protected NodeStat(Object node, Object userData)
    {
	this.node = node;
	// A new record always starts as statInitial; it must be enumerated before traverse can
	// succeed.
	status = statInitial;
	this.userData = userData;
    }

    /**
     * If the node has been enumerated, traverse sets status to
     * statTraversing and returns true.  A node still in its initial
     * state cannot be traversed; any other state yields false.
     * @return true if the node is now traversing, otherwise false.
     */
    protected boolean traverse()
    {
	// Only an enumerated node moves to statTraversing, and only once, so a second call returns
	// false. Calling this on a node still in statInitial is treated as a misuse and throws.
	switch (status) {
	case statInitial:
	    throw new RuntimeException("Attempt to traverse unenumerated node");
	case statEnumerated:
	    status = statTraversing;
	    return true;
	default:
	    return false;
	}
    }

    /**
     * The node has been enumerated.
     */
    public static final int statEnumerated = 1;

    /**
     * The node is "traversing".
     * That is, the node is either enumerated or enumerating.
     */
    public static final int statTraversing = 2;	// Enumerated, but not traversed.

    /**
     * The node has been traversed.
     */
    public static final int statTraversed = 3;	// Enumerated and traversed.

    /**
     * The node is in its initial state - it has yet to be traversed
     * or enumerated.
     */
    public static final int statInitial = 0;
}
