/*
 * Groups objects linked by directed edges into components and lists those components in dependency
 * order. addEdge wraps each distinct object in a Node and records its outgoing edges. sort then
 * runs four graph walks in a fixed order (numbering, upOne, component entry, inbound counts) and
 * finishes with a queue pass that emits each component once its count reaches zero. enumerate
 * returns a cursor of cursors, with one inner cursor of user objects for each component.
 */
package oracle.aurora.util;

import java.io.IOException;
import java.io.StreamTokenizer;

public class TopSort {

    /**
     * Stored Nodes are hashed and compared by the identity of their userNode, and lookups pass the
     * raw user object, so two equal but distinct objects become separate nodes.
     */
    DynaHash nodeTable = new DynaHash(new Identifier() {
	public int hash(Object key) { return System.identityHashCode(((Node)key).userNode); }
	public int findHash(Object key) { return System.identityHashCode(key); }
	public boolean identify(Object key1, Object key2) { return ((Node)key1).userNode == ((Node)key2).userNode; }
	public boolean findIdentify(Object key, Object find) { return ((Node)key).userNode == find; }
    });

    /**
     * Keeps nodes in first-seen order; every walk and the final pass start from nodes in this
     * order.
     */
    OrderedCollection allNodes = new OrderedCollection();

    OrderedCollection sorted;

    /**
     * A repeated edge is appended again; doCount adds one for each copy and doSorted subtracts one
     * for each copy, so the copies cancel out.
     */
    public void addEdge(Object from, Object to) {
	Node fromNode = lookup(from);
	Node toNode = lookup(to);
	fromNode.targets.append(toNode);
    }

    /**
     * The sort runs only on the first call, when sorted is still null; edges added afterwards
     * appear only after an explicit sort().
     */
    public Cursor enumerate() {
	if (sorted == null) {
	    sort();
	}
	return new MapCursor(sorted.enumerate()) {
	    public Object transform(Object obj) {
		Node n = (Node)obj;
		return new MapCursor(n.members.enumerate()) {
		    public Object transform(Object obj) {
			Node m = (Node)obj;
			return m.userNode;
		    }
		};
	    }
	};
    }

    /**
     * Each pass reads fields set by the one before it: upOne needs number, sccEntry needs upOne,
     * count needs sccEntry, and doSorted needs count and members.
     */
    public void sort() {
	initWalker();

	doNumber();
	doUpOne();
	doSccEntry();
	doCount();
	doSorted();
    }

    Node lookup(Object userNode) {
	Node result = (Node)nodeTable.find(userNode);
	if (result == null) {
	    result = new Node(userNode);
	    nodeTable.replace(result);
	    allNodes.append(result);
	}
	return result;	
    }

    GraphWalker walker;

    void initWalker() {
	walker = new GraphWalker(false, null, null);
    }

    /**
     * walker.reset runs once before the loop, not once per root; the inner loop only advances the
     * walker, and the Actor callbacks do the actual work.
     */
    void walk(Actor t) {
	walker.reset();
	Cursor nodes = allNodes.enumerate();
	while (nodes.next()) {
	    Node n = (Node)nodes.get();
	    if (t.reset(n)) {
		walker.walkRoot(n, t, false);
		while (walker.next()) {
		    walker.get();
		}
	    }
	}
    }

    NodeStat nodeStat(Node n ) {
	return walker.getNodeStat(n);
    }

    private void doNumber() {
	walk(new Actor() {
	    int nextNumber;

	    protected void prefix(Node n, NodeStat s) {
		// Numbers start at 0 and follow prefix visiting order.
		n.number = nextNumber++;
	    }
	});
    }

    private void doUpOne() {
	walk(new Actor() {
	    public boolean reset(Node n) {return true;}
	    protected void prefix(Node n) {
		n.upOne = n;
	    }
	    
	    // For example, if n is numbered 5 and its targets' upOne nodes are numbered 3 and 7, both
	    // with status 2, then n.upOne becomes the node numbered 3.
	    protected void suffix(Node n) {
		Node best = n;
		Cursor targets = n.targets.enumerate();
		while (targets.next()) {
		    Node tNode = (Node)targets.get();
		    Node upCandidate = tNode.upOne;
		    if (nodeStat(upCandidate).status == 2) {
			if (upCandidate.number < best.number) {
			    best = upCandidate;
			}
		    }
		}
		n.upOne = best;
	    }
	});
    }

    private void doSccEntry() {
	walk(new Actor() {
	    protected void prefix(Node n) {
		Node entry;
		// A node that is its own upOne starts a component and owns the members list; any other
		// node joins its upOne's component, so that node's sccEntry must already be set by an
		// earlier prefix.
		if (n.upOne == n) {
		    entry = n;
		    n.members = new OrderedCollection();
		}
		else {
		    entry = n.upOne.sccEntry;
		}
		n.sccEntry = entry;
		entry.members.append(n);
	    }
	});
    }

    private void doCount() {
	walk(new Actor() {
	    protected void suffix(Node n) {
		Cursor targets = n.targets.enumerate();
		while (targets.next()) {
		    Node tNode = (Node)targets.get();
		    Node targetEntry = tNode.sccEntry;
		    // Only edges that cross into another component are counted, so count is the number of
		    // inbound cross-component edges.
		    if (targetEntry != n.sccEntry) {
			targetEntry.count++;
		    }
		}
	    }
	});
	Cursor nodes = allNodes.enumerate();
	while (nodes.next()) {
	    Node node = (Node)nodes.get();
	    if (node.isSccEntry()) {
	    }
	}
    }

    /**
     * Seeds the queue with components that have no inbound edges; each popped component lowers its
     * targets' counts, and a component whose count reaches 0 is emitted and queued.
     */
    public void doSorted() {
	sorted = new OrderedCollection();
	OrderedCollection roots = new OrderedCollection();
	Cursor nodes = allNodes.enumerate();
	while (nodes.next()) {
	    Node node = (Node)nodes.get();
	    if (node.isSccEntry() && node.count == 0) {
		sorted.append(node);
		roots.append(node);
	    }
	}
	while (!roots.isEmpty()) {
	    Node root = (Node)roots.pop();
	    Cursor members = root.members.enumerate();
	    while (members.next()) {
		Node member = (Node)members.get();
		Cursor targets = member.targets.enumerate();
		while (targets.next()) {
		    Node tNode = (Node)targets.get();
		    Node targetEntry = tNode.sccEntry;
		    if (targetEntry != root) {
			targetEntry.count--;
			if (targetEntry.count == 0) {
			    roots.append(targetEntry);
			    sorted.append(targetEntry);
			}
		    }
		}
	    }
	}
    }

    /**
     * beginTraverse runs prefix and returns the node's targets as its children, and endTraverse
     * runs suffix; subclasses override either the one-argument or the two-argument hook.
     */
    class Actor implements NodeTraverser {
	public boolean reset(Node root) {return true;}
	public Cursor beginTraverse(Object node, NodeStat status) {
	    prefix((Node)node, status);
	    return ((Node)node).targets.enumerate();
	}
	protected void prefix(Node node, NodeStat status) {prefix(node);}
	protected void prefix(Node node) {}
	public void endTraverse(Object node, NodeStat status) {
	    suffix((Node)node, status);
	}
	protected void suffix(Node node, NodeStat status) {suffix(node);}
	protected void suffix(Node node) {}
	public int scanMode(Object node) {return 0;}
    }

    class Node {
	Object userNode;
	OrderedCollection targets = new OrderedCollection();
	int number;
	Node upOne;
	Node sccEntry;
	OrderedCollection members;
	int count;

	boolean isSccEntry() {
	    return sccEntry == this;
	}

	public Node(Object userNode) {
	    this.userNode = userNode;
	}

	public String toString() {
	    return "Node[ " + userNode + " ]";
	}
    }

    /**
     * Tokens are read in pairs; intern makes equal names the same object, which the identity-keyed
     * table needs. For example, input "a b b c" adds a→b and b→c, and each output line is one
     * component.
     */
    public static void main(String[] argv) throws IOException {
	TopSort ts = new TopSort();
	StreamTokenizer tk = new StreamTokenizer(System.in);
	while (tk.nextToken() != StreamTokenizer.TT_EOF) {
	    String from = tk.sval.intern();
	    tk.nextToken();
	    String to = tk.sval.intern();
	    ts.addEdge(from, to);
	}
	Cursor components = ts.enumerate();
	while (components.next()) {
	    Cursor m = (Cursor)components.get();
	    while (m.next()) {
		System.out.print(m.get());
		System.out.print(" ");
	    }
	    System.out.println();
	}
    }
}
