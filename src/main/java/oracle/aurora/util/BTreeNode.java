package oracle.aurora.util;

import java.io.PrintWriter;

/** The abstract B-Tree node.
  * Holds what interior nodes (BTreeINode) and leaves (BTreeLNode) share and
  * coordinates their splits, merges and balancing.
  * A node is full when all its element slots are used, and low when fewer
  * than (order-1)/2 are; either state is resolved with a neighbor through
  * the parent.
  */
abstract class BTreeNode {
    /** The tree this node belongs to */
    BTree tree;
    /** The parent node, null for the root */
    BTreeINode parent;
    /** Number of elements in this node */
    int size;
    /** Elements, and for interior nodes sub trees */
    Object[] slots;

    BTreeNode(BTree tree, BTreeINode parent) {
        this.tree = tree;
        this.parent = parent;
        size = 0;
    }

    //-----------------------------------------------------------------------
    // Implemented by the node kinds

    abstract int order();
    abstract boolean probe(Object key, BTProbe probeContext);
    abstract Object getElement(int index);
    abstract void setElement(int index, Object element);
    abstract Object insert(Object row, BTProbe probeContext);
    abstract void removeElement(int index);
    abstract boolean findNext(BTProbe probeContext);
    abstract boolean findPrev(BTProbe probeContext);
    abstract BTreeLNode firstLeaf();
    abstract BTreeLNode lastLeaf();
    abstract int totalSize();
    abstract int totalCapacity();
    abstract void pushLeft(int toMove, BTreeNode l, int index);
    abstract void pushRight(int toMove, BTreeNode r, int index);
    abstract void splitWithRight(BTreeNode r, int index);
    abstract void mergeWithRight(BTreeNode r, int index);
    abstract void split();

    //-----------------------------------------------------------------------
    // Common methods

    int inodeOrder() {
        return tree.inodeOrder;
    }

    int lnodeOrder() {
        return tree.lnodeOrder;
    }

    /** Return true if this node is an instance of BTreeINode. */
    boolean isINode() {
        return false;
    }

    /** Return true if this node is an instance of BTreeLNode. */
    boolean isLNode() {
        return !isINode();
    }

    /** No element slot is left */
    boolean isFull() {
        return size >= order();
    }

    /** Less than half the usable slots are used */
    boolean isLow() {
        return size < (order() - 1) / 2;
    }

    void setParent(BTreeINode parent) {
        this.parent = parent;
    }

    /** After an insertion: balance or split a full node.
      * A full root gets a new empty root above it and splits under it.
      */
    void checkIfFull() {
        if (isFull()) {
            if (parent == null) {
                tree.setRoot(new BTreeINode(tree, null, this));
                split();
            }
            else
                parent.subTreeFull(this);
        }
    }

    /** After a removal: balance or merge a low node. */
    void checkIfLow() {
        if (isLow()) {
            if (parent == null)
                rootLow();
            else
                parent.subTreeLow(this);
        }
    }

    /** A low root; only an interior root has something to do. */
    void rootLow() {
    }

    /** Even out the sizes of this node and its right neighbor r, moving
      * elements through the parent's element at index.
      */
    void balanceWithRight(BTreeNode r, int index) {
        int toMove = (size - r.size) / 2;
        if (toMove > 0)
            pushRight(toMove, r, index);
        else if (toMove < 0)
            r.pushLeft(-toMove, this, index);
    }

    //-----------------------------------------------------------------------
    // Printing

    /** Print what all nodes have; the subclasses print the rest. */
    void printOn(PrintWriter out, boolean recurse, int level) {
        out.print("size: " + size);
    }

    /** Print a sub tree when recursing */
    void printOn(PrintWriter out, BTreeNode node, boolean recurse, int level) {
        if (recurse)
            node.printOn(out, recurse, level);
    }

    void indentOn(PrintWriter out, int level) {
        for (int i = 0; i < level; i++)
            out.print("  ");
    }

    /** Print an element with the tree's printer, on its own line */
    void printElementOn(PrintWriter out, int index, int level) {
        out.println();
        indentOn(out, level + 1);
        tree.printer.printOn(out, getElement(index));
    }

    /** Check the parent link, the size and the order of the elements. */
    void checkIntegrity(BTreeINode parentNode) {
        Assertion.assert_(parent == parentNode, "parent link");
        Assertion.assert_(size >= 0 && size < order(), "size");
        for (int i = 1; i < size; i++)
            Assertion.assert_(tree.comparator.compare(getElement(i-1), getElement(i)) <= 0, "order");
    }
}
