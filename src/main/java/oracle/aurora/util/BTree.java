package oracle.aurora.util;

import java.io.PrintWriter;

/**
 * This class provides a B-Tree implementation.
 * The inode order and lnode order of a B-Tree may be specified in order to
 * "tune" it to perform better for the expected use.
 *
 * <p>See below for an example of using it to implement a set composed of
 * integers.
 * <pre>
 *   /**
 *    * An example of B-Tree usage.
 *    *
 *   public class BTreeTest implements Comparator, Printer {
 *
 *     public static void main(String args[]) {
 *       BTreeTest b = new BTreeTest();
 *       b.test();
 *     }
 *
 *     BTree t;
 *
 *     // all the public methods define a test run
 * 
 *     /**
 *      * Print messages for debugging. 
 *      * Create a PrintWriter which writes to System.out.
 *      *
 *     public void printMessage(String message) {
 *       PrintWriter pw = new PrintWriter(System.out);
 *       pw.println(message);
 *       pw.flush();
 *     }
 *
 *     /**
 *      * Note: x and y are both of class Integer
 *      *
 *     public int compare(Object x, Object y) { return ((Integer)x).intValue() - ((Integer)y).intValue(); }
 *
 *     public void test(){
 *       // Create BTree instance.
 *       t = new BTree(this, this);
 *
 *       // Ensure the BTree instance is empty
 *       if(t.size() == 0 && t.free() == t.capacity() && !t.contains(new Integer(0))) {
 *
 *         // Attempt to find an element which is not in the set 
 *         Object o = t.find(new Integer(0));
 *         if(o != null)
 *           printMessage("Found object: " + o + " in empty set!");
 *         else
 *           printMessage("Empty Set: find returned null");
 * 
 *        // Attempt to replace a non-existent element
 *        if (t.replace(new Integer(0)) == null && t.contains(new Integer(0)))
 *          printMessage("replace returned null");
 *        else
 *          printMessage("Error! replace failure");
 *               
 *        // Attempt to remove the element.
 *        if(t.remove(new Integer(0)) != null && !t.contains(new Integer(0)))
 *          printMessage("UnReplace/remove test found no object in set");
 *        else
 *          printMessage("Error! UnReplace/remove test failure");
 *
 *        int limit = 500, scale = 1003, shift = 23, fudges = 10 * limit;
 *
 *        printMessage("Inserting-off-shift. ");
 * 
 *        int i;
 *        for (i = 0; i < limit; i++)
 *          t.insert(new Integer(i*scale + shift));
 *
 *        printMessage("Come on hackers, guess some integers!");
 *
 *        // randomly guessing at integers
 *        Random rand = new Random();
 *        for (i = 0; i < fudges; i++) {
 *          int j = (rand.nextInt() % (scale * 3 * limit));
 *          if ((j >= 0) && ((j / scale) < limit) && ((j % scale) == (shift % scale)))
 *            continue;
 *          else if (t.contains(new Integer(j)))
 *            printMessage(j + " found! aah, ha ha!");
 *        }
 *
 *        for (i = 0; i < limit * scale + shift; i++) {
 *          int j, k = i - shift;
 *          Object r;
 *          if ((k >= 0) && ((k / scale) < limit) && ((k % scale) == 0))
 *          j = 0;
 *          else
 *            j = 1;
 *
 *          if ((r = t.find(new Integer(i))) == null != (j != 0))
 *            printMessage("found " + k + " wrongly at " + i);
 *        }
 * 
 *        printMessage("Removing some integers!");
 * 
 *        for (i = limit*scale + shift; --i >= 0;) {
 *          int j, k = i - shift;
 *          Object r;
 *          if ((k < 0) || ((k / scale) >= limit) || ((k % scale) != 0))
 *            j = (i * (2 - (3 & i))/2) % (scale * limit + fudges);
 *          else
 *            {
 *              t.remove(new Integer(k));
 *              r = t.insert(new Integer(j));
 *              if (r != null) ((Integer)r).intValue();
 *            }
 *          Object g = new Integer(j);
 *          if ((t.find (g) != null) != t.contains(g))
 *            printMessage("Messed up for: " + j);
 *        }
 *
 *        for (i = 0; i < limit * scale + shift; i++) {
 *          int j, k = i - shift;
 *          Object r;
 *          if ((k >= 0) && ((k / scale) < limit) && ((k % scale) == 0))
 *            j = 0;
 *          else
 *            j = 1;
 *
 *          if ((r = t.find(new Integer(i))) == null != (j != 0))
 *            printMessage("found " + k + " wrongly at " + i);
 *        }
 *
 *       if ((t.contains(new Integer(0)))&& t.remove(new Integer(0)) == null)
 *         printMessage("Error! poor removal?");
 *
 *     } else
 *         printMessage("Empty Set Load test failed.");
 *     }
 *
 *     public void printOn(PrintWriter pw, Object o) {
 *        pw.println(o.toString());
 *     }
 *   }
 * </pre>
 * 
 * <p>A number of printMessage() calls have been used in order to provide information on
 * the correctness of the methods.
 */

public
class BTree {

/**
 * Prints only the class name and hash code, so it works for any element type without relying on
 * toString.
 */
public static
final Printer DEF_PRINTER = new Printer() {
  public void printOn(PrintWriter out, Object o)
    { out.print("<"+o.getClass().getName()+" #"+o.hashCode()+">"); }
};

/** The default inode and lnode order. */
public final static short DEF_ORDER = 8;

/** Assertions and validation */
protected static Assertion assert_ = new Assertion();

/** Random used to perturbe inode splits and induce balancing. */
protected static Random rand = new Random(0);

/** Order of interior node, BTreeINode. */
protected short inodeOrder;

/** Order of leaf node, BTreeLNode. */
protected short lnodeOrder;

/** Root node, BTreeNode. */
protected BTreeNode root;

/** Comparator used to define the BTree order. */
protected Comparator comparator;

/** Utility to print descriptions/elements. */
protected Printer printer;

/**
 * Creates a new BTree with default order and the specified comparator.
 */
public BTree(Comparator comparator)
  { this(comparator, DEF_PRINTER, DEF_ORDER, DEF_ORDER); }

/**
 * Creates a new BTree with default order and the specified comparator
 */
public BTree(Comparator comparator, Printer printer)
  { this(comparator, printer, DEF_ORDER, DEF_ORDER); }

/**
 * Creates a new BTree with the specified comparator, inode order,
 * and leaf order.
 */
public
BTree(
  Comparator comparator,
  Printer printer,
  short inodeOrder,
  short lnodeOrder
) {
  // Checked only when assertions are on; the lower bounds are 3 for interior order and 1 for leaf
  // order.
  if (assert_.on()) Assertion.assert_(inodeOrder >= 3 && lnodeOrder >= 1);
  this.comparator = comparator;
  this.printer = printer;
  this.inodeOrder = inodeOrder;
  this.lnodeOrder = lnodeOrder;
  // An empty tree is a single leaf with no parent, so probes always end on a leaf.
  root = new BTreeLNode(this, null);
}

/**
 * Dump the BTree to out. Useful for testing.
 */
public 
void printOn(PrintWriter out) {
  out.print("BTree: " + hashCode());
  root.printOn(out, true, 1);
}

/**
 * Return true if and only if obj is in the BTree.
 *
 * @param obj The member to search for.
 * 
 * @return true if and only if obj is in the BTree.
 */
public boolean contains(Object obj) {
  BTProbe probe = new BTProbe();
  return root.probe(obj, probe);
}

/**
 * Return the member of the BTree which matches key or null if there is no
 * such member.
 */
public Object find(Object obj) {
  BTProbe probe = new BTProbe();
  // A probe that returns true leaves node and index on the matching element.
  return root.probe(obj, probe) ? probe.node.getElement(probe.index) : null;
}

/**
 * If a member of the BTree matches the key return the member. 
 * Otherwise, insert key and
 * return null.
 *
 * @return the member object, or null if key was inserted.
 */
public Object insert(Object obj) {
  BTProbe probe = new BTProbe();
  if (root.probe(obj, probe))
    return probe.node.getElement(probe.index);
  else {
    // A failed probe leaves node and index at the insertion point, so the same probe object is
    // passed through to insert there.
    probe.node.insert(obj, probe);
    return null;
  }
}

/**
 * If a member of the BTree matches the key replace the member with key
 * and return the member. Otherwise, insert key and return null.
 * The matching is performed by the comparator rather than with ==.
 * If the comparator defines equivalence other than identity then the two
 * objects are not necessarily equivalent.
 *
 * @param obj A new object to insert into the BTree.
 * @return the member object.
 */
public Object replace(Object obj) {
  BTProbe probe = new BTProbe();
  if (root.probe(obj, probe)) {
    Object result = probe.node.getElement(probe.index);
    // Only the stored object is swapped; the comparator treats both as equal, so the ordering
    // holds without restructuring.
    probe.node.setElement(probe.index, obj);
    return result;
  } else {
    probe.node.insert(obj, probe);
    return null;
  }
}

/**
 * If a member of the BTree matches the key remove the
 * member and return it. Otherwise, return null.
 */
public Object remove(Object obj) {
  BTProbe probe = new BTProbe();
  if (root.probe(obj, probe)) {
    Object result = probe.node.getElement(probe.index);
    probe.node.removeElement(probe.index);
    return result;
  } else
    return null;
}
//;;;;;;
// Iterating
//;;;;;;;

  /**
   * Return a new BTreeCursor over the elements contained in the BTree,
   * with no lower or upper bounds.
   * The cursor returned by this method is positioned before start,
   * see the BTreeCursor constructor comments for details.
   */
  public Cursor enumerate()
    { return new BTreeCursor(this); }

  /**
   * Apply itr to every element of the BTree.
   * The iteration call-sequence follows the cursor order of the BTree.
   * The function call eval
   * is passed the successive elements of the BTree.
   */
  public
  void iterate(Iterator itr)
    { iterate(itr, null, null); }

  /**
   * Apply itr to the elements of the BTree from first to the end of the
   * tree.
   */
  public
  void iterate(Iterator itr, Object first)
    { iterate(itr, first, null); }

  /**
   * Apply itr to the elements of the BTree from first to last.
   */
  public
  void iterate(Iterator itr, Object first, Object last) {
    // null bounds mean unbounded. itr must not change the tree, since the cursor has no protection
    // against that.
    BTreeCursor curs = new BTreeCursor(this, first, last);
    while (curs.next())
      itr.eval(curs.get());
  }

public
int size()
 { return root.totalSize(); }

public
int capacity()
 { return root.totalCapacity(); }

public
int free()
  { return capacity() - size(); }

protected
void checkIntegrity()
  { root.checkIntegrity(null); }

 /**
  * Under an even split, nextInt()%2 can be -1, 0 or 1, so this is true about half the time; the
  * seed 0 makes the sequence repeat between runs.
  */
 protected
boolean random()
  { return rand.nextInt()%2 == 0; }

 protected
void setRoot(BTreeNode n)
  { root = n; }

}
