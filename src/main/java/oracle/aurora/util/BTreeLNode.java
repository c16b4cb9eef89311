package oracle.aurora.util;

import java.io.PrintWriter;

/** B-Tree leaf node. If multiple rows match the key, the probe walks back
  * linearly to the first matching entry.
  */
class BTreeLNode extends BTreeNode {

/** Create a new leaf node and attach it to the given parent */
    BTreeLNode(BTree tree, BTreeINode parent) {
        super(tree, parent);
        // Leaves store elements directly in slots 0..size-1, with no sub-tree slots.
        slots = new Object[lnodeOrder()];
    }

    /** Print a leaf node. */
    void printOn(PrintWriter out, boolean recurse, int level) {
        out.println();                  // Start on a new line
        indentOn(out, level);
        out.print("Leaf: " + hashCode() + ", order: " + lnodeOrder() + " ");
        super.printOn(out, recurse, level);
        for (int i = 0; i < size; i++)
            printElementOn(out, i, level);
        out.flush();
    }
    
    //-----------------------------------------------------------------------
    // Virtual Methods from BTreeNode
    
    /** order of the node */
    int order() { 
        return lnodeOrder();
    }
    
    /** Return only my size */
    int totalSize() { 
        return size;
    }
    
    /** Return only my capacity */
    int totalCapacity() {
        return lnodeOrder();
    }
    
    /** get the element at that index */
    Object getElement(int index) {
        return slots[index];
    }
    
    /** set the element at that index */
    void setElement(int index, Object element) {
        slots[index] = element;
    }

    /** Probe for the row (key) in order. */
    boolean probe(Object key, BTProbe probeContext) {
        probeContext.node = this;
        // An empty leaf reports index 0 with comparison -1, so insert puts the row at position 0
        // without a shift.
        if (size == 0) {
            probeContext.index = 0;		// No elements: insert first
            probeContext.comparison = -1;
            return false;
        }
        if (size < 9) {
            probeContext.index = 0;
            while (probeContext.index < size) {
                probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
                if (probeContext.comparison < 0)
                    return false;
                if (probeContext.comparison == 0)
                    return true;        // found
                probeContext.index++;
            }
            // Leaves comparison > 0 at the last element, so insert moves index one past it and the
            // row is appended.
            probeContext.index = size - 1;
            return false;			// key is greater than all
        }
        else {
            probeContext.index = 0;
            probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
            if (probeContext.comparison > 0) {    // key > getRowKey(0)
                int lower = 0;
                probeContext.index = size - 1;
                probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
                if (probeContext.comparison < 0) {// key < getRowKey(size-1)
                    int upper = size - 1;
                    while (true) {              // Do a binary search
                        if (upper - lower <= 1) { // probertContext.index == lower
                            // The key lies strictly between elements lower and upper, so the
                            // insert position is upper.
                            probeContext.index = upper;  // lower <= probeContext.index <= upper
                            probeContext.comparison = -1;      // getRowKey(lower) < key < getRowKey(upper)
                            break;
                        }
                        probeContext.index = lower + (upper-lower)/2;
                        probeContext.comparison = tree.comparator.compare(key, getElement(probeContext.index));
                        if (probeContext.comparison > 0)   // key > getRowKey(index)
                            lower = probeContext.index;
                        else if (probeContext.comparison == 0)// key == getRowKey(index)
                            break;
                        else          // key < getRowKey(index)....
                            upper = probeContext.index;
                    }
                }
            }
            
            // The binary search can stop on any of several equal keys. The walk back reaches the
            // first one, but only within this leaf.
            if (probeContext.comparison == 0) {       // Have an exact match?
                // Search back to find the first in order of duplicates
                while (probeContext.index > 0
                        && tree.comparator.compare(key, getElement(probeContext.index-1)) == 0)
                    probeContext.index--;
                return true;
            }
            return false;       // key < getRowKey(index) || key > getRowKey(index)
                
        }
    }

    /** We have an enumeration; iterate one to the right in order
      * @param probeContext non-null BTProbe context.
     */
    boolean findNext(BTProbe probeContext) {
        if (BTree.assert_.on())
            Assertion.assert_(probeContext.index < size);

        if (probeContext.index < size-1) {
            probeContext.node = this;
            probeContext.index++;
            return true;
        }
        else {
            probeContext.node = this;
            // The climb goes up while this subtree is the last child. The first ancestor that has
            // an element to its right yields that element as the successor.
            BTreeINode p = parent;
            while (p != null) {
                probeContext.index = p.indexOf(probeContext.node);
                probeContext.node = p;

                // probeContext is left pointing at an internal node, and its index is the
                // separator right of the child just left.
                if (probeContext.index < p.size)
                    return true;
                p = p.parent;
            }
            // Past the last element of the tree, node becomes null and the result is false.
            probeContext.node = null;
            return false;
        }
    }

    /** We have an enumeration; iterate one to the left in order
      * @param probeContext non-null BTProbe context.
     */
    boolean findPrev(BTProbe probeContext) {
        if (BTree.assert_.on())
            Assertion.assert_(probeContext.index < size);

        probeContext.node = this;
        if (probeContext.index > 0) {
            probeContext.index--;
            return true;
        }
        else {
            BTreeINode p = parent;
            while (p != null) {
                probeContext.index = p.indexOf(probeContext.node);
                probeContext.node = p;

                // The separator left of this child is the predecessor, at child index - 1.
                if (probeContext.index > 0) {
                    probeContext.index--;
                    return true;
                }
                p = p.parent;
            }
            probeContext.node = null;
            return false;
        }
    }

    /** Descend to the first leaf in a B-tree sub tree */
    BTreeLNode firstLeaf() {
        return this;
    }

    /** Descend to the last leaf in a B-tree sub tree */
    BTreeLNode lastLeaf() {
        return this;
    }

    /** Insert a row into the B-Tree (index in probeContext) */
    Object insert(Object row, BTProbe probeContext) {
        if (BTree.assert_.on()) {
            Assertion.assert_(probeContext.index <= size
                && (probeContext.comparison != 0
                    || probeContext.comparison == tree.comparator.compare(row, getElement(probeContext.index)))); 
        }

        // A probe that ended with key > element(index) means the row goes after that element.
        if (probeContext.comparison > 0)  // Is the index in the right location?
            probeContext.index++;

        insert(row, probeContext.index);
        // Inserting may fill the leaf, which starts a balance or split through the parent.
        checkIfFull();
        return row;
    }

    /** Remove the index'th element (we have no sub trees) */
    void removeElement(int index) {
        if (BTree.assert_.on())
            Assertion.assert_(index < size);
        remove(index, 1);
    }
    
    /** Remove the index'th element (we have no sub trees). */
    void remove(int index) {
        remove(index, 1);
    }
    
    /** Remove a range of elements, then check whether this node became low. */
    void remove(int index, int count) {
        _remove(index,count);
        // The leaf may now be low, which can balance or merge with a sibling and shrink the
        // parent.
        checkIfLow();
    }
    
    //-----------------------------------------------------------------------
    // BTreeLNode specific methods

    /** Remove a given index */
    void _remove(int index) {
        _remove(index,1);
    }
    
    /** Remove a range of elements starting at index (inclusive) */
    void _remove(int index, int count) {
        if (BTree.assert_.on())
            Assertion.assert_(index >= 0 && index < size);

        // Shifts the tail down by count. The last count slots are then nulled so removed rows are
        // not held.
        for (int i = index + count; i < size; i++)
            slots[i-count] = slots[i];

        // Clear the last *count* slots
        for (int i = size - count; i < size; i++)
            slots[i] = null;

        size -= count;
    }
    
    /** Shift those that to the left over and insert count after index */
    void _insert(int index, int count) {

        // Moves from the top down so the overlapping move does not overwrite entries; the gap is
        // nulled afterwards.
        for (int i = size-1; i >= index; i--)
            slots[i+count] = slots[i];

        // Clear out any old references from the gap
        for (int i = index; i < index + count; i++)
            slots[i] = null;

        size += count;
    }

    /** Inserts an object at index, others by one */
    void insert(Object obj, int index) {
        _insert(index, 1);
        setElement(index, obj);
    }

    /** Move toMove elements, through the parent, into the left sibling */
    void pushLeft(int toMove, BTreeNode l, int index) {
        // Rotates toMove entries left: the separator is appended to l, entries 0..toMove-2 follow
        // it, and entry toMove-1 becomes the new separator.
        if (BTree.assert_.on())
            Assertion.assert_(l.isLNode()
                && parent.getRightSubTree(index) == this
                && parent.getLeftSubTree(index) == l
                && toMove > 0
                && toMove <= size
                && toMove + l.size < lnodeOrder());
        BTreeLNode lsib = (BTreeLNode)l;
        int i, lss = lsib.size;
        
        // Entries are appended at the end of l, so no shift is done before the slots are set.
        lsib.size += toMove;  // make some room for the others
        lsib.setElement(lss, parent.getElement(index)); // Set first remote parent element
        for (i = 0; i < toMove-1; i++)
            lsib.setElement(lss+i+1, getElement(i));
        
        parent.setElement(index, getElement(toMove-1));
        _remove(0, toMove);
    }

    void pushRight(int toMove, BTreeNode r, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(r.isLNode()
                && parent.getLeftSubTree(index) == this
                && parent.getRightSubTree(index) == r
                && toMove > 0
                && toMove <= size
                && toMove + r.size < lnodeOrder());
        BTreeLNode rsib = (BTreeLNode)r;
        int i;
        
        rsib._insert(0, toMove);  // make some room for the others
        // The separator lands just after the toMove-1 entries taken from this node's end, keeping
        // r in order.
        rsib.setElement(toMove-1, parent.getElement(index));
        for (i = 0; i < toMove-1; i++)
            rsib.setElement(i, getElement(size-toMove+i+1));

        // Entry size-toMove is the smallest one moved and becomes the new separator.
        parent.setElement(index, getElement(size-toMove));
        _remove(size-toMove, toMove);
    }

    /** Given a slot that is full split with a neighbor */
    void splitWithRight(BTreeNode r, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(r.isLNode()
                && parent.getLeftSubTree(index) == this
                && parent.getRightSubTree(index) == r); // Verify that l's sibling is r
        BTreeLNode rsib = (BTreeLNode)r;
        
        // Do the splitting in terms of number of elements
        int nSize = (size + rsib.size + 2) / 3;
        // Same three-way target as the internal split; for sizes 10 and 10, nSize is 7 and each
        // side gives 3.
        int moveThis = Math.max(size - nSize, 1);
        int moveSib = Math.max(rsib.size - nSize, 1);
        
        // Create a new node and place it right of this node in this' parent
        BTreeLNode newNode = new BTreeLNode(tree, parent); // make new element
        // The new leaf goes in as child index+1 with rsib's first entry as its right separator.
        parent._insert(index+1, 1, true);  // Add a new element to parent
        parent.moveSubTree(newNode, index+1);
        parent.setElement(index+1, rsib.getElement(0));
        rsib._remove(0);            // Remove left-most element of the right sibling
        
        // Move some slots from rsib to the middle node
        if (moveSib > 1)            // Sibling has moved left-most element up to parent
            rsib.pushLeft(moveSib-1, newNode, index+1);
        
        // Runs after the sibling's push-left, so both moves fill the new leaf through its own
        // separators, at index and index+1.
        pushRight(moveThis, newNode, index);

        parent.checkIfFull();   // Check fullness of parent after collaboration
    }

    /** Split a just full root (pointer to null) node into two half full nodes */
    void split() {
        if (BTree.assert_.on())
            Assertion.assert_(isFull() && parent.size == 0 && parent.indexOf(this) == 0);

        // Create a new node and place the move it in parent and place the last element in parent
        BTreeLNode newNode = new BTreeLNode(tree, parent); // make new element
        // The new root has no elements yet, so bumping size uses slot 1 and child slot 2, which
        // are still empty.
        parent.size++;
        parent.setElement(0, getElement(size-1));   // set element to right-most
        parent.moveSubTree(newNode, 1); // move tree where one would expect it
        _remove(size-1);               // remove last element which has been moved up
        
        // Balances the new, empty right leaf with this leaf so neither one is left empty.
        balanceWithRight(newNode, 0);
    }

    /** Given a nodes that size total < lower, merge the smaller node into the other
      * and pull the separating element down from the parent.
      */
    void mergeWithRight(BTreeNode r, int index) {
        if (BTree.assert_.on())
            Assertion.assert_(r.isLNode()
                && parent.getLeftSubTree(index) == this
                && parent.getRightSubTree(index) == r    // Verify that l's sibling is r
                && size + r.size + 1 < lnodeOrder());
        BTreeLNode rsib = (BTreeLNode)r;
        
        // The smaller leaf is emptied into the larger one; the separator is then added between the
        // two groups of entries.
        if (size >= rsib.size) {    // move whatever smaller node is into this
            if (rsib.size > 0)
                rsib.pushLeft(rsib.size, this, index); // Stays in "this" since "this" is left
            
            insert(parent.getElement(index), size);     // Append the parent element
            // Drops the separator and the child slot to its right, which refers to the now empty
            // rsib.
            parent._remove(index, 1, false);  // Remove null entry place and element
            parent.checkIfLow();
        }
        else {
              // size < rsib.size, move everything into the right
            if (size > 0)
                pushRight(size, rsib, index); // Stays in "r" since "r" is right
            
            rsib.insert(parent.getElement(index), 0);     // Prepend the parent element
            // Drops the separator and the child slot to its left, which refers to this now empty
            // leaf.
            parent._remove(index, 1, true);  // Remove null entry place and element
            parent.checkIfLow();
        }
    }

}
