package oracle.aurora.util;

import java.io.PrintWriter;

/** A B-Tree internal node
  * The access methods are specific enough to isolate changes in the data
  * structure to this class (and BTreeNode and its other subclass BTreeLNode).
  */
class BTreeINode extends BTreeNode {
    // Balancing fulls operations
    static final int BTOP_BALANCE_LEFT      = 0;
    /**
     * Operation codes returned by pickFullOp and pickLowOp and dispatched on by subTreeFull and
     * subTreeLow; the values only need to be distinct.
     */
    static final int BTOP_BALANCE_RIGHT     = 1;
    static final int BTOP_SPLIT_LEFT        = 2;
    static final int BTOP_SPLIT_RIGHT       = 3;
    static final int BTOP_MERGE_LEFT        = 4;
    static final int BTOP_MERGE_RIGHT        = 5;
    
/** Create a new node that's the parent of this node, given a sub-node.
  */
    public BTreeINode(BTree tree, BTreeINode parent, BTreeNode child) {
        // The new node starts with zero elements and one sub-tree, so it is the kind of empty
        // parent that split() expects above a full root.
        super(tree, parent);
        // Slots interleave sub-trees and elements: sub-tree i is at 2i and element i is at 2i+1.
        // With inodeOrder() 4 there are 9 slots, which hold 4 elements and 5 sub-trees.
        slots = new Object[nSlots()];
        slots[0] = child;
        // The back pointer must be set here because indexOf and the leaf walk in findNext and
        // findPrev follow parent links.
        child.setParent(this);
    }
    
    /** Print an internal node. */
    void printOn(PrintWriter out, boolean recurse, int level) {
	out.println();                  // Start on a new line
        indentOn(out, level);
        out.print("INode: " + hashCode() + ", order: " + inodeOrder() + " ");
        super.printOn(out, recurse, level);
        // Output order matches key order: sub-tree 0 comes first, then each element followed by
        // the sub-tree to its right.
        printOn(out, getLeftSubTree(0), true, level+1);
        for (int i = 0; i < size; i++) {
            printElementOn(out, i, level);
            printOn(out, getRightSubTree(i), true, level+1);
        }
	out.flush();
    }
    
    //-----------------------------------------------------------------------
    // Virtual Methods from BTreeNode
    
    /** Return true if this node is an instance of BTreeINode.
      * This method supercedes the use of instanceof.
      */
    boolean isINode() {
        return true;
    }
    
    /** order of the node */
    int order() { 
        return inodeOrder();
    }
    
    /** Number of slots to allocate in slots array */
    protected int nSlots() {
        // Slots for inodeOrder() elements plus one more sub-tree than elements.
        return inodeOrder()*2 + 1;
    }
    
    /** Probe for the row (key) in order. */
    boolean probe(Object key, BTProbe probeContext) {
        probeContext.node = this;
        // Small nodes use a linear scan. At 9 elements or more the search switches to binary
        // search. Both paths leave index and comparison in the same form for the recursive call.
        if (size < 9) {
            probeContext.index = 0;
            while (probeContext.index < size) {
                probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
                if (probeContext.comparison < 0) {
                    // The key sorts before element index, so the search continues in the sub-tree
                    // between element index-1 and element index.
                    return getLeftSubTree(probeContext.index).probe(key, probeContext);
                }
                if (probeContext.comparison == 0) {
                    // An equal separator ends the search here, so probeContext.node is this
                    // internal node and not a leaf.
                    return true;        // found
                }
                probeContext.index++;
            }
            // The key is greater than every element, so the search goes into the right-most
            // sub-tree.
            return getRightSubTree(size-1).probe(key, probeContext);
        }
        else {
            probeContext.index = 0;
            probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
            // If the key is at or below element 0, index stays 0. The final step then goes left of
            // element 0 when the key is smaller, or stops at it when equal.
            if (probeContext.comparison > 0) {    // key > getRowKey(0)
                int lower = 0;
                probeContext.index = size - 1;
                // If the key is at or above the last element, the final step goes to the
                // right-most sub-tree or stops on an equal element.
                probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
                if (probeContext.comparison < 0) {// key < getRowKey(size-1)
                    int upper = size - 1;
                    while (true) {            // Do a binary search
                        // The search has narrowed to element(lower) < key < element(upper), so the
                        // key belongs in the left sub-tree of upper. Comparison is set to -1 so
                        // the final step takes that branch.
                        if (upper - lower <= 1) { // probertContext.index == lower
                            probeContext.index = upper;  // lower <= probeContext.index <= upper
                            probeContext.comparison = -1;      // getRowKey(lower) < key < getRowKey(upper)
                            break;
                        }
                        // Integer midpoint. For lower 0 and upper 9 it probes index 4.
                        probeContext.index = lower + (upper-lower)/2;
                        probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
                        if (probeContext.comparison > 0) {   // key > getRowKey(index)
                            lower = probeContext.index;
                        }
                        else if (probeContext.comparison == 0) {// key == getRowKey(index)
                            return true;
                        }
                        else {         // key < getRowKey(index)
                            upper = probeContext.index;
                        }
                    }
                }
            }
        
            // Comparison is 0 only if the probe of element 0 or of the last element matched; that
            // ends the search here, as the binary loop does on a match.
            if (probeContext.comparison == 0)
                return true;            // found
            return probeContext.comparison < 0 // key < getRowKey(index)
                ? getLeftSubTree(probeContext.index).probe(key, probeContext)  // recurse below!
                : getRightSubTree(probeContext.index).probe(key, probeContext); // recurse below!
        }
    }
    
    //-----------------------------------------------------------------------
    // Methods specific to BTreeINode (many are in support of subclassing)
    
    /** Get the sub tree (BTreeNode) at an index */
    BTreeNode getSubTree(int index) {
        return (BTreeNode)slots[index*2];
    }
    
    /** Set the sub tree (BTreeNode) at an index */
    void setSubTree(int index, BTreeNode subTree) {
        slots[index*2] = subTree;
    }
    
    /** get the left sub tree at an index */
    BTreeNode getLeftSubTree(int index) {
        return (BTreeNode)slots[index*2];
    }
    
    /** set the left sub tree at an index */
    void setLeftSubTree(int index, BTreeNode subTree) {
        slots[index*2] = subTree;
    }
    
    /** get the right sub tree at an index */
    BTreeNode getRightSubTree(int index) {
        // The right sub-tree of element i is the left sub-tree of element i+1, so both accessors
        // address the same slot, 2(i+1).
        return (BTreeNode)slots[(index+1)*2];
    }
    
    /** set the right sub tree at an index */
    void setRightSubTree(int index, BTreeNode subTree) {
        slots[(index+1)*2] = subTree;
    }
    
    /** get the element at that index */
    Object getElement(int index) {
        return slots[index*2+1];
    }
    
    /** set the element at that index */
    void setElement(int index, Object element) {
        slots[index*2+1] = element;
    }
    
    //-----------------------------------------------------------------------
    // BTreeNode collaborative methods
    
    /** Move a right sub tree at an index */
    void moveSubTree(BTreeNode subTree, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(index <= size);
        // Sets the child slot and the child's parent link together, so the two never point past
        // each other.
        setSubTree(index, subTree);
        subTree.setParent(this);
    }
    
    /** Insert an sub-tree at an index
      * @param index Index where to place new element
      * @param count the number of new elements to create
      * @param leftSubTree Whether the gap starts at the index'th left sub-tree (otherwise at the element)
      */
    void _insert(int index, int count, boolean leftSubTree) {
        if (BTree.assert_.on())
            Assertion.assert_(size + count <= inodeOrder()
                    && index >= 0
                    && index <= size
                    && count > 0);
        
        // Shift those that to the left over 1
        int i;
        // When leftSubTree is true the gap starts at the sub-tree slot 2*index. Otherwise it
        // starts at the element slot 2*index+1, leaving that sub-tree in place.
        int end = leftSubTree ? index*2 : index*2+1;
        // Copies from the last used slot, sub-tree size at 2*size, downward, so overlapping slots
        // are not overwritten before they are moved.
        for (i = size*2; i >= end; i--)
            slots[i + count*2] = slots[i];
        
        size = size + count;    // increment number of slots used
        
        // Clear out any old references from the gap
        end += count*2;
        // The 2*count slots opened by the shift are nulled so no stale child or element remains in
        // them.
        for (i = end - count*2; i < end; i++)
            slots[i] = null;
    }
    
    /** Remove a range of sub-trees & elements at an index
      * @param index Index where to start removal
      * @param count the number of elements to remove
      * @param leftSubTree Whether the index'th left sub-trees are removed (otherwise the right)
      */
    void _remove(int index, int count, boolean leftSubTree) {
        if (BTree.assert_.on())
            Assertion.assert_(size > 0 && index >= 0 && index + count - 1 < size && count > 0);
        
        // Shift those that to the right over 1 *count
        int i;
        // Slots before start are dropped. With leftSubTree, sub-trees index..index+count-1 are
        // removed along with their elements; otherwise the sub-trees to the right of those
        // elements are removed.
        int start = leftSubTree ? (index+count)*2 : (index+count)*2+1;
        for (i = start; i <= size*2; i++)
            slots[i - count*2] = slots[i];
            
        size -= count;     // decrement number of slots used
        // Nulls the tail slots that the shift left behind, so removed children and elements are no
        // longer referenced from this node.
        for (i = size*2+1; i <= (size+count)*2; i++) {  // Clear out rest of given range
            slots[i] = null;
        }
    }
    
    /** Move a left P2 sub tree from one internal node to this internal sub tree node */
    void moveLeftSubTree(BTreeNode subTree, int index) {
        moveSubTree(subTree, index);
    }
    
    /** Move a right P2 sub tree from one internal node to this internal sub tree node */
    void moveRightSubTree(BTreeNode subTree, int index) {
        // The right sub-tree of element index is child index+1.
        moveSubTree(subTree, index+1);
    }
    
    /** Called by a child root/inode that is full.  Balance with a neighbor. */
    void subTreeFull(BTreeNode prev) {
        // indexOf requires prev to be a child of this node; otherwise the assertion fires.
        int index = indexOf(prev);
        
        switch (pickFullOp(index)) {
           case BTOP_BALANCE_LEFT:
                // Left-balance is expressed as the left sibling balancing with prev on its right,
                // using the separator at index-1.
                getSubTree(index-1).balanceWithRight(prev, index-1);
            break;
            
           case BTOP_BALANCE_RIGHT:
                prev.balanceWithRight(getSubTree(index+1), index);
            break;

            case BTOP_SPLIT_LEFT:
                getSubTree(index-1).splitWithRight(prev, index-1);
                break;
                
            case BTOP_SPLIT_RIGHT:
                prev.splitWithRight(getSubTree(index+1), index);
                break;

            default:
                Assertion.assert_(false);
                break;
        }
    }
    
    /** Pick a full operation that is best (has an available slot) */
    int pickFullOp(int index) {
        // A missing neighbour, such as the left one of child 0, counts as having zero free slots.
        BTreeNode l = null, r = null;
        int leftSlots = 0;
        int rightSlots = 0;
        
        if (index > 0) {
            l = getSubTree(index-1);
            // Free slots are order - size - 1, clamped at 0. One slot is held back so a sibling is
            // not filled completely. For order 8 and size 5 this gives 2.
            leftSlots = l != null ? Math.max(0, l.order() - l.size - 1) : 0;
        }
        if (index < size) {
            r = getSubTree(index+1);
            rightSlots = r != null ? Math.max(0, r.order() - r.size - 1) : 0;
        }
        
        if (leftSlots > 0 && rightSlots > 0) {
            // Balances toward the neighbour with more room. Ties are broken at random.
            return leftSlots > rightSlots ? BTOP_BALANCE_LEFT
                    : leftSlots < rightSlots ? BTOP_BALANCE_RIGHT
                    : tree.random() ? BTOP_BALANCE_LEFT
                    : BTOP_BALANCE_RIGHT;
        }
        else if (leftSlots > 0)
            return BTOP_BALANCE_LEFT;
        else if (rightSlots > 0)
            return BTOP_BALANCE_RIGHT;
        else if (l != null && r != null)   // both full so pick either left or right
            return tree.random() ? BTOP_SPLIT_LEFT : BTOP_SPLIT_RIGHT;
        else if (l != null)                 // l full r == null
            return BTOP_SPLIT_LEFT;
        else if (r != null)                 // l == null r full
            return BTOP_SPLIT_RIGHT;
        else {                              // l == null == r can't get here
            Assertion.assert_(false);
            return BTOP_BALANCE_LEFT;
        }
    }
    
    /** Called by a child root/inode that is low.  Balance with a neighbor or merge. */
    void subTreeLow(BTreeNode prev) {
        // The caller must be a child of this node.
        int index = indexOf(prev);
        
        switch (pickLowOp(index)) {
            case BTOP_BALANCE_LEFT:
                getSubTree(index-1).balanceWithRight(prev, index-1);
                break;
                
            case BTOP_BALANCE_RIGHT:
                prev.balanceWithRight(getSubTree(index+1), index);
                break;
                
            case BTOP_MERGE_LEFT:
                getSubTree(index-1).mergeWithRight(prev, index-1);
                break;

            case BTOP_MERGE_RIGHT:
                prev.mergeWithRight(getSubTree(index+1), index);
                break;

            default:
                Assertion.assert_(false);
                break;
        }
    }
    
    /** Pick a low operation that will satisfy the situation */
    int pickLowOp(int index) {
        BTreeNode l = null, r = null;
        
        if (index > 0)
            l = getSubTree(index-1);
        if (index < size)
            r = getSubTree(index+1);
        // Works with the larger neighbour, or a random one if both are the same size, or the only
        // neighbour that exists. It merges when both nodes plus the separator fit below order();
        // otherwise it balances.
        if ((l != null && r == null)
        || (l != null && r != null)
                    && (l.size > r.size || (l.size == r.size && tree.random())))
            return (l.size + getSubTree(index).size + 1 < l.order()) ? BTOP_MERGE_LEFT : BTOP_BALANCE_LEFT;
        else
            return (r.size + getSubTree(index).size + 1 < r.order()) ? BTOP_MERGE_RIGHT : BTOP_BALANCE_RIGHT;
    }

    /** Return the index of one of my children */
    int indexOf(BTreeNode subTree) {
        // Children run from 0 to size inclusive, one more than the number of elements.
        for (int i = 0; i <= size; i++) {
            if (getSubTree(i) == subTree) {
                return i;
            }
        }
        Assertion.assert_(false);     // Bad index
        return(0);
    }
    
    /** Given a slot that is full split with a neighbor.
      * Careful, how that slot changes need not concern us as external references
      * are to *my* parent and parent stability among my siblings is independent.
     */
    void splitWithRight(BTreeNode r, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(r.isINode()
                && parent.getLeftSubTree(index) == this//r.parent == parent == lp
                && parent.getRightSubTree(index) == r);
        BTreeINode rsib = (BTreeINode)r;
        
        // Do the splitting in terms of number of elements
        int nSize = (size + rsib.size + 2) / 3;
        int moveThis = size - nSize;
        int moveSib = rsib.size - nSize;
        if (BTree.assert_.on())
            Assertion.assert_(moveThis + moveSib > 0);     // Otherwise there weren't enough full nodes
        // Each side gives up at least one element, even when it is already at or below nSize.
        moveThis = Math.max(1, moveThis);     // Ensure at least 1 element is moved
        moveSib = Math.max(1, moveSib);
        
        // Create a new node and place the move it in parent and place my left sub tree in there
        BTreeINode newNode = new BTreeINode(tree, parent, rsib.getLeftSubTree(0)); // make new element
        // Opens child slot index+1 and element slot index+1 in the parent. The old separator at
        // index is left in place between this node and the new node.
        parent._insert(index+1, 1, true);          // Create element for insertion
        parent.moveSubTree(newNode, index+1);
        parent.setElement(index+1, rsib.getElement(0));    // Move the left most element up to the parent
        // rsib's first sub-tree and first element are now the new node's child and the parent's
        // separator.
        rsib._remove(0, 1, true);            // Remove the parent's left sub-tree and left-most element
        
        if (moveThis > 0)                   // Place some of this node's right elements in new node
            pushRight(moveThis, newNode, index);
        // One of moveSib was already moved up to the parent, so only moveSib-1 more move through
        // it.
        if (moveSib > 1)                 // Place some of sibling's left elements in new mode (1st item already moved up)
            rsib.pushLeft(moveSib-1, newNode, index+1);
            
        // The parent gained one element and may now be full itself, which can repeat the process
        // one level up.
        parent.checkIfFull();
    }
    
    /** Given a nodes with items that can be merged (low), merge with a neighbor
      * E.g. merge two B-Tree nodes into one and pull down an item from parent
      */
    void mergeWithRight(BTreeNode r, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(r.isINode()
                && parent.getLeftSubTree(index) == this
                && parent.getRightSubTree(index) == r // Verify that l's sibling is r
                && size + r.size + 1 < inodeOrder());
        BTreeINode rsib = (BTreeINode)r;
                              
        // The smaller node is emptied into the larger one. Both keep their own side, so only the
        // parent entry changes.
        if (size >= rsib.size) {
            if (rsib.size > 0)
                rsib.pushLeft(rsib.size, this, index); // Stays in "this" since "this" is left
            
            // Makes room for the separator at the end. The old child slot at size stays to the
            // left of it.
            _insert(size, 1, false);            // Insert parent element in right most position
            setElement(size-1, parent.getElement(index));
            // After the push-left, rsib has no elements and only its sub-tree 0, which becomes
            // this node's new right-most child.
            moveSubTree(rsib.getSubTree(0), size);
            
            // Drops the separator and the right child slot, which still refers to the now empty
            // rsib.
            parent._remove(index, 1, false);  // Remove null entry place and element in the left
            parent.checkIfLow();
        }
        else { // size < rsib.size
            if (size > 0)
                pushRight(size, rsib, index); // Stays in "r" since "r" is right
            
            // Makes room at the front of rsib for the separator and for this node's remaining
            // sub-tree.
            rsib._insert(0, 1, true);            // Insert parent element in left most position
            rsib.setElement(0, parent.getElement(index));
            rsib.moveSubTree(getSubTree(0), 0);
            
            // Drops the separator and the left child slot, which still refers to this now empty
            // node.
            parent._remove(index, 1, true);  // Remove null entry place and element in the right
            parent.checkIfLow();
        }
    }

    /**
     * Rotates toMove elements left through the parent: the separator goes down to the end of l,
     * element toMove-1 goes up, and the first toMove sub-trees move with them. Requires toMove +
     * l.size < inodeOrder().
     */
    void pushLeft(int toMove, BTreeNode l, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(l.isINode()
                && parent.getRightSubTree(index) == this
                && parent.getLeftSubTree(index) == l
                && toMove > 0
                && toMove <= size
                && toMove + l.size < inodeOrder());
        BTreeINode lsib = (BTreeINode)l;
        int i, lss = lsib.size;
        
        lsib._insert(lss, toMove, false);  // make some room for the others
        // The sub-tree to the left of the separator is already l's last child, so only the element
        // and the sub-trees to its right are added.
        lsib.setElement(lss, parent.getElement(index)); // sub trees already in place
        for (i = 0; i < toMove; i++) {
            // Sub-tree i of this node follows, in order, either the pulled-down separator or
            // element i-1.
            lsib.moveRightSubTree(getLeftSubTree(i), lss+i);
            if (i < toMove-1)
                lsib.setElement(lss+i+1, getElement(i));
        }
        // Element toMove-1 becomes the new separator. Its left sub-tree has already gone to l.
        parent.setElement(index, getElement(toMove-1));
        _remove(0, toMove, true);
    }

    /**
     * Mirror of pushLeft: the separator moves to position toMove-1 of r, the last toMove-1
     * elements fill the front of r, and element size-toMove goes up to the parent.
     */
    void pushRight(int toMove, BTreeNode r, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(r.isINode()
                && parent.getLeftSubTree(index) == this
                && parent.getRightSubTree(index) == r
                && toMove > 0
                && toMove <= size
                && toMove + r.size < inodeOrder());
        BTreeINode rsib = (BTreeINode)r;
        int i;
        
        rsib._insert(0, toMove, true);  // make some room for the others
        rsib.setElement(toMove-1, parent.getElement(index)); // sub trees already in place
        for (i = 0; i < toMove; i++) {
            // Takes right sub-trees from the end, so r's new left-most child is this node's
            // sub-tree size-toMove+1.
            rsib.moveLeftSubTree(getRightSubTree(size-i-1), toMove-i-1);
            if (i < toMove-1)
                rsib.setElement(toMove-i-2, getElement(size-i-1));
        }
        parent.setElement(index, getElement(size-toMove));
        // Removes element size-toMove onward and each sub-tree to its right; the sub-tree left of
        // size-toMove stays as this node's last child.
        _remove(size-toMove, toMove, false);
    }

    /** Split a just full root (pointer to null) node into two half full nodes */
    void split() {
        if (BTree.assert_.on())
            Assertion.assert_(isFull() && parent.size == 0 && parent.indexOf(this) == 0);
        
        // Create a new node and place the move it in self's parent and place my right sub tree in there
        BTreeINode newNode = new BTreeINode(tree, parent, getRightSubTree(size-1)); // make new element
        parent._insert(0, 1, false);            // Make room for an element
        parent.setElement(0, getElement(size-1));   // set element to right-most
        parent.moveSubTree(newNode, 1);
        _remove(size-1, 1, false);          // remove last element of elements vector, right sub tree moved
        
        // The new sibling holds no elements yet; balancing it with this node evens out the two.
        balanceWithRight(newNode, 0);       // This will balance, but may be a full op.
    }
    
    void removeElement(int index) {
        if (BTree.assert_.on())
            Assertion.assert_(index < size);
        
        // Replace the element with its neighbor from the adjacent leaf and remove it there.
        BTreeLNode l = getLeftSubTree(index).lastLeaf();    // left item
        BTreeLNode r = getRightSubTree(index).firstLeaf();  // right item
        // Borrows from the larger leaf, or a random one on a tie, so the leaf that shrinks is the
        // one least likely to go low. The leaf's remove may then rebalance upward.
        if (l.size > r.size || (l.size == r.size && tree.random())) {   // pull in left
            setElement(index, l.getElement(l.size-1));
            l.remove(l.size-1);
        }
        else {                          // pull in right
            setElement(index, r.getElement(0));
            r.remove(0);
        }
    }
    
    /** Return the size of the S-tree (not just this node) */
    int totalSize() {
        int result = size;
        
        for (int i = 0; i <= size; i++)
            result += getSubTree(i).totalSize();  // recurse below!
        return result;
    }
    
    /** Return the capacity of the S-tree (not just this node) */
    int totalCapacity() {
        // Counts inodeOrder() for this node, matching the element capacity of nSlots().
        int result = inodeOrder();
        
        for (int i = 0; i <= size; i++)
            result += getSubTree(i).totalCapacity();  // recurse below!
        return result;
    }

    /** This root in the s-tree is low.  Collapse one level */
    void rootLow() {
        if (BTree.assert_.on())
            Assertion.assert_(tree.root == this && getSubTree(0) != null);
        // The root is collapsed only when it has no elements left. A root with 1 element or more
        // is kept even when below the usual fill.
        if (size == 0) {  // This root has only one sub tree, kill this parent and make the sub tree the root.
            tree.setRoot(getSubTree(0));
            // The old root is dropped; the new root must have no parent for the upward walks to
            // end.
            getSubTree(0).setParent(null);
        }
    }

    /** Descend to the first leaf in a B-tree sub tree */
    BTreeLNode firstLeaf() {
        if (BTree.assert_.on())
            Assertion.assert_(getLeftSubTree(0) != null);
        return getLeftSubTree(0).firstLeaf();       // recurse below!
    }

    /** Descend to the last leaf in a B-tree sub tree */
    BTreeLNode lastLeaf() {
        if (BTree.assert_.on())
            Assertion.assert_(getRightSubTree(size-1) != null);
        return getRightSubTree(size-1).lastLeaf();  // recurse below!
    }

    /** Insert a row into the B-Tree (index in probeContext) */
    Object insert(Object row, BTProbe probeContext) {
        if (BTree.assert_.on()) {   // Check that we can insert between the left and right elements
            Assertion.assert_(size > 0 && probeContext.index < size
                && probeContext.comparison == tree.comparator.compare(row, getElement(probeContext.index))
                && probeContext.comparison != 0);
        }

        BTreeLNode l = getLeftSubTree(probeContext.index).lastLeaf();
        BTreeLNode r = getRightSubTree(probeContext.index).firstLeaf();

        // A row lands in one of the two leaves next to the separator, so no internal node grows
        // directly. Equal keys go right, unless the left leaf is smaller or the random tie-break
        // sends them left.
        if (probeContext.comparison > 0 || (probeContext.comparison == 0
            && l.size >= r.size && (l.size != r.size || !tree.random()))) {
            // indeed insert to the right
            r.insert(row, 0);   // Insert new row
            r.checkIfFull();    // Check if inserting caused fullness one level down.
        }
        else {
            l.insert(row, l.size);  // Insert new row
            l.checkIfFull();
        }
        return row;
    }

    /** We have an enumeration; iterate one to the right in order
      * @param probeContext non-null BTProbe context.
     */
    boolean findNext(BTProbe probeContext) {
        if (BTree.assert_.on())
            Assertion.assert_(probeContext.index < size);

        // The in-order successor of separator index is the first entry of the leaf to its right.
        probeContext.node = getRightSubTree(probeContext.index).firstLeaf();
        probeContext.index = 0;
        return true;
    }

    /** We have an enumeration; iterate one to the left in order
      * @param probeContext non-null BTProbe context.
     */
    boolean findPrev(BTProbe probeContext) {
        if (BTree.assert_.on())
            Assertion.assert_(probeContext.index < size);

        probeContext.node = getLeftSubTree(probeContext.index).lastLeaf();
        // The in-order predecessor is the last entry of the left neighbouring leaf. That leaf is
        // assumed to be non-empty.
        probeContext.index = ((BTreeLNode)probeContext.node).size - 1;
        return true;
    }

    /** Check the integrity of a B-tree node.  Check entangling */
    void checkIntegrity(BTreeINode parentNode) {
        // Besides the common checks, no child may appear twice, and each sub-tree is checked with
        // this node as its expected parent.
        super.checkIntegrity(parentNode);
        for (int i = 0; i <= size; i++) {
            for (int j = i + 1; j <= size; j++) {
                Assertion.assert_(getSubTree(i) != getSubTree(j));
            }
            getSubTree(i).checkIntegrity(this);    // Check ancestry
        }
    }

}
