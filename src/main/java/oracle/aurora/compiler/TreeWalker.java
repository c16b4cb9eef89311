package oracle.aurora.compiler;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Generalization of enumeration to enumerate a tree of objects.
 * Source nodes are represented as objects that can provide an 
 * enumeration of their children.  This class enumerates
 * the entire tree.  Note there's no attempt to do deep equal tests;
 * the same object appearing twice will be enumerated twice.
 * Also no loop detection is done.
 */
class TreeWalker implements Enumeration {

	/**
	 * Opaque interface for source "nodes".  To work with this class,
	 * a source node that is a leaf must return null from getChildren;
	 * while one that is an internal node must return a non-null value.
	 * This is the only interface that must be provided.
	 */
	interface TreeNode {
		Enumeration getChildren();
	}

	/**
	 * Create a TreeWalker enumerating the source node and all of
	 * its descendants.
	 */
	public TreeWalker(TreeNode node) {
		// A null root gives an empty walk; otherwise the root itself is the first element
		// returned.
		this.node = node;
		if (node != null) {
			descendants = node.getChildren();
		}
	}

	/**
	 * Empty walker used only as a holder for saved traversal state.
	 */
	TreeWalker() {
		super();
	}
	
	//
	// Implementation...
	//

	/**
	 * Next element to be returned.
	 */
    TreeNode node;
	/**
	 * Enumeration of the children of the current node.  This gives us
	 * the next entries to be explored.
	 */
    Enumeration descendants;
	/**
	 * TreeWalker containing the remaining nodes which have not yet been
	 * walked.  Walking those first gives us depth-first traversal.
	 */
    TreeWalker remaining;

	/**
	 * Copy the instance fields of a TreeWalker into another.
	 */
	void copy(TreeWalker rhs) {
		node = rhs.node;
		descendants = rhs.descendants;
		remaining = rhs.remaining;
	}

	void dump() {
		Db.output("node", node);
		Db.output("descendants", descendants == null ? "null" : "non-null");
		if (remaining != null) {
			Db.push();
			Db.output("remaining");
			remaining.dump();
			Db.pop();
		}
	}

	/**
	 * Fill in the "node" instance field, if possible.  Updates
	 * the "descendants" and "remaining" fields as necessary.
	 * If no new element can be found, leaves the fields
	 * with null values.
	 * This recurses because it can modify "this" TreeWalker by
	 * walking back the hierarchy to the next sibling trees.
	 */
	void fillNode() {
		if (node != null) return;
		if (descendants != null
		&& descendants.hasMoreElements()) {
		    // Saving the current state into newLevel before descending makes the walk return here
		    // for the next sibling once this subtree is used up.
		    TreeNode newNode = (TreeNode)descendants.nextElement();
			TreeWalker newLevel = new TreeWalker();
			newLevel.copy(this);
			node = newNode;
			// A leaf returns null here, so the next fillNode falls back to remaining.
			descendants = newNode.getChildren();
			remaining = newLevel;
		} else if (remaining != null) {
			// Pops one saved level and tries again; a chain of used-up levels recurses once per
			// level, so very deep trees can use a lot of stack.
			copy(remaining);
			fillNode();
		}
	}

	public boolean hasMoreElements() {
		// hasMoreElements may advance the internal state, but it never skips an element, because a
		// found node is kept until nextElement takes it.
		fillNode();
		return node != null;
	}

	public Object nextElement() throws NoSuchElementException {
		fillNode();
		if (node == null) {
			throw new NoSuchElementException();
		} else {
			TreeNode next = node;
			// Clearing node marks the element as used, so the next fillNode moves on.
			node = null;
			return next;
		}
	}
}
