package oracle.aurora.util;

import java.util.NoSuchElementException;

//////////////////////////////////////////////////////////////////////////////

/**
 * The cursor for BTrees.
 * <p>The general idiom for using a cursor is:
 * <pre>
 *   Cursor curs = new BTreeCursor(aTree);
 *   while (curs.next())
 *     System.out.println("Element is: " + curs.get().toString());
 *   // or
 *   curs.reset(); // curs ready to re-traverse BTree
 * </pre>
 * <p>Note, it is the user's responsibility to ensure the BTree does not
 * change during traversal. The results of doing so are unpredictable.
 */

public
class BTreeCursor extends BTProbe implements BiDirectionalCursor {
  protected BTree tree;
  protected Object first;
  protected Object last;

  /**
   * Tree state. tIndex seperates the traversed part of the tree from
   * the yet to be traversed part and provides the cursor index. The
   * comparator is used to perform range checking, comparison is a field of
   * BTProbe.
   */
  protected int status;
  protected int tIndex;      // the tree index

  /**
   * statStart is before the first element, statValid is on an element, and statEnd is past the
   * last.
   */
  protected static final int statStart = 0;
  protected static final int statValid = 1;
  protected static final int statEnd   = 2;

/**
 * Construct a cursor encompassing the whole tree.
 * @param t the tree to traverse.
 */
public BTreeCursor(BTree t) { this(t, null, null); }

/**
 * Construct a cursor to traverse from first key to the end of the tree.
 * @param t the tree to traverse.
 * @param first the lower range limit for cursor traversal.
 */
public BTreeCursor(BTree t, Object first) { this(t, first, null); }

/**
 * Construct a cursor to traverse from first key to last key.
 * @param t the tree to traverse.
 * @param first the lower range limit for cursor traversal.
 * @param last the upper range limit for cursor traversal.
 * <p>A pair of nulls as bounds, represents no bounds.
 */
public BTreeCursor(BTree t, Object first, Object last) {
  tree = t;
  this.first = first;
  this.last = last;
  reset();
}

/**
 * Reset the cursor to start at tbe beginning of the range.
 */
public
void reset() {
  // Starts at -1 so the first next() reports index 0.
  tIndex = -1;                // next -> 0
  status = statStart;
  // With a lower bound, probe puts node, index and comparison at first or at its insertion point;
  // comparison > 0 leaves it on the last element below first, so it steps to the next one.
  if (first != null) {
    tree.root.probe(first, this);
    if (comparison > 0)
      node.findNext(this);
  } else {
    node = tree.root.firstLeaf(); 
    index = 0;
  }
}

public void reset(BTree t, Object first, Object last)
  { tree = t; this.first = first; this.last = last ; reset(); }

 /**
   * Return true if the cursor is validly on an element.
   */
protected
boolean valid() {
  // The element is compared with each bound.
  return node != null &&
         node.size > 0 &&
         (last == null || tree.comparator.compare(last, node.getElement(index)) >= 0) &&
         (first == null || tree.comparator.compare(first, node.getElement(index)) <= 0);
}

public boolean next() {
  switch (status) {
    case statStart:
      tIndex = 0; 
      if (valid()) {
	status = statValid;
	return true;
      } else {
	status = statEnd;
	return false;
      }
    case statValid:
      tIndex++;
      BTreeNode oNode = node;
      int oIndex = index;
      node.findNext(this);
      // The upper bound is rechecked on each step forward; a null node past the end fails valid().
      if (node != null && last != null)
	comparison = tree.comparator.compare(last, node.getElement(index));
      if (valid()) {
	return true;
      } else {
	// On failure the position is restored, so previous() from statEnd lands back on the last valid
	// element.
	node = oNode;
	index = oIndex;
	status = statEnd;
	return false;
      }
    case statEnd:
      return false;
    default:
      return false;
  }
}

public boolean previous() {
  switch (status) {
    case statStart:
      return false;
    case statValid:
      tIndex--;
      BTreeNode oNode = node;
      int oIndex = index;
      node.findPrev(this);
      if (node != null && first != null)
	comparison = tree.comparator.compare(first, node.getElement(index));
      if (valid()) {
	return true;
      } else {
	node = oNode;
	index = oIndex;
	status = statStart;
	return false;
      }
    case statEnd:
      // Re-enters at the saved last element without moving. tIndex goes back to that element's
      // index.
      tIndex--;
      if (valid()) {
	status = statValid;
	return true;
      } else {
	status = statStart;
	return false;
      }
    default:
      return false;
  }
}

// Get the current object

public Object get() {
  // Only statValid has a current element; before start and after end the message names which side.
  if (status != statValid)
    throw new NoSuchElementException(
      "No current element, cursor is "+
      (status == statStart ? "before start" : "after end")
    );
  return node.getElement(index);
}

// relative current index

public int getIndex()
  { return tIndex; }
}
