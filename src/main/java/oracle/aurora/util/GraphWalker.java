package oracle.aurora.util;

import java.util.NoSuchElementException;

/**
 * Walks a graph of user-defined nodes from one or more roots, and moves
 * over the nodes met on the way.
 * <p>
 * A NodeTraverser supplies the successors of each node and is told when
 * the traversal of a node begins and ends.  Each node met gets a NodeStat
 * record, made by the NodeAssocFactory if there is one, which stays until
 * the walker is reset; a node is traversed once.
 * <p>
 * The scan mode of a node says how its successors are traversed:
 * depth-first, each one as soon as it is met, or breadth-first, all of
 * them met first and then traversed in turn.
 * <p>
 * While the cursor is on a node, the context holds the traversals of the
 * nodes it was reached through, innermost first; the cursor of the
 * innermost one is on the node.
 * @see NodeTraverser
 */

public class GraphWalker {

    /** Whether a node met again is returned again */
    protected boolean allReferences;

    protected NodeTraverser traverser;

    protected NodeAssocFactory factory;

    /** The NodeStat of each node met, by node identity */
    protected DynaHash stats;

    /** The traversals in progress, innermost first */
    protected OrderedCollection context;

    /** The node the cursor is on */
    protected NodeStat current;

    /** Whether current is traversed as soon as the cursor leaves it */
    protected boolean currentDepthFirst;

    /** Whether the root has been met but not yet returned */
    protected boolean rootPending;

    /**
     * Create a graph walker.
     * @param allReferences if true, a node is returned each time it is met,
     * otherwise only the first time.
     * @param traverser the default traverser.
     * @param factory makes the user data of each NodeStat, or null.
     */
    public GraphWalker(boolean allReferences, NodeTraverser traverser,
		       NodeAssocFactory factory)
    {
	this.allReferences = allReferences;
	this.traverser = traverser;
	this.factory = factory;
	reset();
    }

    /**
     * Forget all nodes met so far.
     */
    public void reset() {
	stats = new DynaHash(statIdent);
	context = new OrderedCollection();
	current = null;
	rootPending = false;
    }

    /**
     * Start a walk at root with the default traverser.
     * @param reset forget the nodes met by earlier walks first.
     */
    public void walkRoot(Object root, boolean reset) {
	walkRoot(root, traverser, reset);
    }

    /**
     * Start a walk at root.  Nodes met by earlier walks are not
     * traversed again.
     * @param reset forget the nodes met by earlier walks first.
     */
    public void walkRoot(Object root, NodeTraverser traverser, boolean reset) {
	if (reset)
	    reset();
	this.traverser = traverser;
	context.clear();
	current = null;
	rootPending = meet(root, NodeTraverser.depthFirst);
    }

    /**
     * Move to the next node met.
     */
    public boolean next() {
	if (rootPending) {
	    rootPending = false;
	    return true;
	}
	if (current != null && currentDepthFirst && current.traverse())
	    begin(current);
	current = null;
	while (!context.isEmpty()) {
	    Traversal t = (Traversal)context.peek();
	    if (t.cursor != null && t.cursor.next()) {
		Object node = t.cursor.get();
		if (node == null)
		    continue;
		if (t.expanding) {
		    NodeStat ns = getNodeStat(node);
		    if (ns != null && ns.traverse())
			begin(ns);
		}
		else if (meet(node, t.mode))
		    return true;
	    }
	    else if (t.cursor != null && t.mode == NodeTraverser.breadthFirst
		     && !t.expanding) {
		// All successors met: go through them again to traverse them
		t.expanding = true;
		t.cursor.reset();
	    }
	    else {
		context.pop();
		traverser.endTraverse(t.node, t.stat);
		t.stat.status = NodeStat.statTraversed;
	    }
	}
	return false;
    }

    /** Return the node the cursor is on. */
    public Object get() {
	if (current == null)
	    throw new NoSuchElementException();
	return current.node;
    }

    /** Return the NodeStat of the node the cursor is on. */
    public NodeStat getStatus() {
	return current;
    }

    /** Return the NodeStat of node, or null if it has not been met. */
    public NodeStat getStatus(Object node) {
	return getNodeStat(node);
    }

    public NodeStat getNodeStat(Object node) {
	return (NodeStat)stats.find(node);
    }

    /** Return the traversals in progress, innermost first. */
    public OrderedCollection getContext() {
	return context;
    }

    public NodeTraversal getTraversal(int idx) {
	return (NodeTraversal)context.elementAt(idx);
    }

    /** Return a cursor over the NodeStat of every node met. */
    public Cursor getAllNodes() {
	return stats.enumerate();
    }

    /**
     * Meet node; return true if the cursor is now on it.
     */
    protected boolean meet(Object node, int mode) {
	NodeStat ns = getNodeStat(node);
	if (ns == null) {
	    ns = new NodeStat(node, factory == null ? null : factory.create(node));
	    ns.status = NodeStat.statEnumerated;
	    stats.insert(ns);
	}
	else if (!allReferences)
	    return false;
	current = ns;
	currentDepthFirst = (mode == NodeTraverser.depthFirst);
	return true;
    }

    protected void begin(NodeStat ns) {
	Cursor c = traverser.beginTraverse(ns.node, ns);
	context.push(new Traversal(ns, c, traverser.scanMode(ns.node)));
    }

    /** A traversal in progress */
    protected static class Traversal extends NodeTraversal {
	NodeStat stat;
	/** Breadth-first: the successors are being traversed */
	boolean expanding;

	Traversal(NodeStat stat, Cursor cursor, int mode) {
	    super(stat.node, cursor, mode);
	    this.stat = stat;
	}
    }

    /** NodeStat records hashed by the identity of their node */
    protected static final Identifier statIdent = new Identifier() {
	public int hash(Object obj) { return System.identityHashCode(((NodeStat)obj).node); }
	public int findHash(Object obj) { return System.identityHashCode(obj); }
	public boolean identify(Object obj1, Object obj2) { return ((NodeStat)obj1).node == ((NodeStat)obj2).node; }
	public boolean findIdentify(Object obj1, Object obj2) { return ((NodeStat)obj1).node == obj2; }
    };
}
