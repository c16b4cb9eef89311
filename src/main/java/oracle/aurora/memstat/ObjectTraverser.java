/*
 * Lets a `GraphWalker` descend through objects by handing it the reference-slot cursor of each
 * object's `MemStatResult`. The same scan mode is used for every node.
 */
package oracle.aurora.memstat;

import oracle.aurora.util.Cursor;
import oracle.aurora.util.NodeStat;
import oracle.aurora.util.NodeTraverser;

/**
 * Generic implementation of the NodeTraverser interface. Objects are
 * traversed through the cursor held by their MemStatResult.
 */
public class ObjectTraverser implements NodeTraverser {
    /** Mode for traversing the object */
    protected int scanMode;

    /**
     * Construct an object traverser using no scanmodes. 
     * @see ObjectTraverser#ObjectTraverser(int).
     */
    public ObjectTraverser() {
	this(0);
    }

    /**
     * Create an object traverser particularised by the scan modes
     * specified (see GraphWalker for descriptions).
     */
    public ObjectTraverser(int scanMode) {
	this.scanMode = scanMode;
    }

    /** Return the reset traversal cursor for the given object */
    public Cursor beginTraverse(Object obj, NodeStat status) {
	// `status.userData` must hold the `MemStatResult`. The cursor is reset so each traversal
	// starts at the first slot. Null is returned for objects that have no reference slots.
	Cursor c = ((MemStatResult) status.userData).cursor;
	if (c != null) c.reset();
	return c;
    }

    /** Do nothing. Default */
    public void endTraverse(Object obj, NodeStat status) {
    }

    /** Scan the object using the scan mode given at construction */
    public int scanMode(Object node) {
	return this.scanMode;
    }
}
