package oracle.aurora.util;

/**
 * An instance of this class contains all the information related
 * to the current node of a graph traversal.
 */

public class NodeTraversal {

    /**
     * The node currently being traversed.
     */
    public Object node;

    /**
     * The node's out-degree enumerator.
     */
    public Cursor cursor;

    /**
     * The node's scanning mode.
     */
    public int mode;

    /**
     * Construct a descriptor for the graph traversal.
     */
    protected NodeTraversal(Object nodeIn, Cursor cursorIn, int modeIn)
    {
	// Stores the three values as given; nothing here checks them.
	node = nodeIn;
        cursor = cursorIn;
	mode = modeIn;
    }
}
