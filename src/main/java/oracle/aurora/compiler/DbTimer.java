package oracle.aurora.compiler;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/** A DbTimer does a best effort accounting of times,
   organised as a tree of categories.

   There are a few points of note:
   1. Time accounting granularity is one millisecond.
   2. The implementation does not charge any time for measurement overhead.
   3. Time spent between an enter and the matching leave
      is charged to the entered child timer and reported
      to its parent when it is left.
*/
public class DbTimer
             implements TreeWalker.TreeNode {





    /**  the "last" child we "entered",
         still on our stack, awaiting a leave;
         may be null.
      */
    DbTimer activeChild;


    /**   A state flag indicating whether this timer
          is currently accumulating time.

         Child timers are born in an inactive state
         and become active when entered.
    */
    boolean active = false;

    //System.currentTimeMillis at the last entry
    long start = 0;

    //save the time in this timer from the last entry
    long tThisTimer;

    //save the time in this timer's children from the last entry
    long tChildren;



    // the timer to return to when leaving
    DbTimer parent;


    // child timers by category
    Hashtable children;

    String category;
    String id;

    public DbTimer(String category) {
      this.category = (category == null)? "top-level": category;
      // A root timer starts out active; child timers start inactive until entered.
      makeActive(null);
    }

    public DbTimer() {
        this("top-level");
    }


    /**   Create an inactive child timer of the given category under parent.
    */
    private DbTimer(String category, DbTimer parent) {
        this.parent = parent;
        this.category = category;
        this.id = null;
    }


    /**   Return a Timer of a child of our given category.
        */
    public DbTimer  getChild (String category) {
        if (category == null) category = "unknown";
        DbTimer child = null;
        if (children == null)
            children = new Hashtable(11);
        else
            child = (DbTimer) children.get(category);
        if (child == null) {
            child = new DbTimer(category, this);
            children.put(category, child);
        }
        return child;
    }

    /**   Return an Enumeration of our children.
    */
    public Enumeration getChildren() {
      return (children == null) ? emptyEnum : children.elements();
    }


    /**   Return an enumeration over all the nodes in the subtree rooted
          at this timer.
    */
    public Enumeration getAll() {
	return new TreeWalker(this);
    }

Enumeration emptyEnum = new TreeWalker(null);


    public DbTimer getParent() {
        return (parent == null) ? this : parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**   Stop this timer and start the child timer of the given category,
          recording id on both.
          Returns the entered child.
    */
    public DbTimer enter(String category, String id) {
        // The id is set on this timer as well as on the entered child.
        this.id = id;
        DbTimer child = getChild(category);
        // This timer is stopped before the child starts, so time is never charged to both at once.
        stop();
        activeChild = child;
        activeChild.makeActive(id);
        return child;
    }


    /**   Use this member of the pair
          to start accumulating time again,
          when it is being hooked into a tree.
    */
    private void makeActive(String id) {
        // accumulate runs before the snapshot, so tEnterThisTimer and tEnterChildren include all
        // time up to this entry.
        accumulate();
        this.id = id;
	tEnterThisTimer = tThisTimer;
	tEnterChildren = tChildren;
        activeChild = null;
        start();
        // enterCount counts entries, including the construction of a root timer.
        ++enterCount;
    }

    /**  Leave turns off the Timer of the current location
         and reports its unreported time to the parent.

         @returns the timer that is now running:
         the parent, or this timer if it is the root.
    */
    public DbTimer leave() {
        // Order matters: stop and accumulate charge time up to now, then report passes tUnreported
        // to the parent before the parent restarts.
        stop();
        accumulate();
        report();
        activeChild = null;
        // A root's leave restarts the root itself.
        DbTimer next = (parent == null) ? this : parent;
        next.start();
        return next;
    }

    public String getId() { return id; }

    public String getCategory() { return category; }

    public long getTime() {
        accumulate();
        return tThisTimer + tChildren;
    }

    public long getChildrenTime() {
	accumulate();
	return tChildren;
    }

    long tEnterThisTimer;
    long tEnterChildren;

    // time since the last entry, including children
    public long getCurrentTime() {
        accumulate();
        // Time since the last entry: for example, totals of 50 and 30 at entry and 80 and 45 now
        // give (80-50)+(45-30) = 45 ms.
        return (tThisTimer - tEnterThisTimer) + (tChildren - tEnterChildren);
    }

    public long getCurrentChildrenTime() {
	accumulate();
	return tChildren - tEnterChildren;
    }


    /**   collect the time since the last report() under me.
        */
    long tUnreported;
    int enterCount = 0;


    /**   Add current time into tThisTimer and tUnreported if we are active;
          do nothing when we are inactive.
    */
    void accumulate() {
        if (active) {
            long now = System.currentTimeMillis();
            long current = now - start;
            tThisTimer += current;
            tUnreported += current;
            start = now;
        }
    }


    /**  Stopping means:
         1. charging us the time from the last start till now, then
         2. marking us inactive.
    */
    void stop() {
        accumulate();
        active = false;
    }

    void start() {
        if (!active) {
            start = System.currentTimeMillis();
            active = true;
        }
    }

    void report() {
        // Reporting goes down the active chain first, so a running child's time reaches this timer
        // before this timer reports upward.
        if (activeChild != null)
            activeChild.report();
        if (parent != null) {
            parent.tChildren += tUnreported;
            parent.tUnreported += tUnreported;
            tUnreported = 0;
        }
    }

    ///  Recursive subroutines print trees and sublists of subtrees


    /**   Print one line of counts and times, indented.
    */
    void printLine(PrintWriter writer, int indent, String category,
		   int count, long tThis, long tChildren) {
	for (int c=0; c<indent; c++) writer.print("  ");
	writer.print(category);
	writer.print(": ");
	writer.print(count);
	writer.print(" times, ");
	writer.print(tThis + tChildren);
	writer.print("/");
	writer.print(tThis);
	writer.print(" msec.");
	writer.println();
    }
    void printTree(PrintWriter writer, int indent) {
	// report and accumulate bring totals up to date before they are printed.
	report();
	accumulate();
	Enumeration c = getChildren();
	printLine(writer, indent, category, enterCount, tThisTimer, tChildren);
        while (c.hasMoreElements()) {
            DbTimer child = (DbTimer)c.nextElement();
            child.printTree(writer, indent+1);
	}
    }

// thisTime, childTime, entries
    class Entry {
	long tThis=0;
	long tChild=0;
	int count=0;
    }
    void printFlat (PrintWriter writer) {

	Hashtable flat = new Hashtable(111);
	for (Enumeration c = getAll(); c.hasMoreElements(); ) {
	    DbTimer timer = (DbTimer) c.nextElement();
	    String category = timer.getCategory();
	    Entry entry = (Entry) flat.get(category);
	    if (entry == null) {
		entry = new Entry();
		flat.put(category, entry);
	    }
	    entry.tThis += timer.tThisTimer;
	    entry.tChild += timer.tChildren;
	    entry.count += timer.enterCount;
	}
	Sorter.Comparer comparer = new Sorter.Comparer() {
	    public boolean lessThan(Object lhs, Object rhs) {
		Entry lhsEntry = (Entry) flat.get((String)lhs);
		Entry rhsEntry = (Entry) flat.get((String)rhs);
		// "lessThan" returns true for the larger total, so categories are listed in descending
		// order of total time.
		boolean result = (lhsEntry.tThis + lhsEntry.tChild) >
		    (rhsEntry.tThis + rhsEntry.tChild);
		return result;
	    }
	};
	Sorter sorter = new Sorter(comparer);

	// Now print the sorted flat list of categories
	Enumeration keys = sorter.sort(flat.keys());
	while (keys.hasMoreElements()) {
	    String category = (String) keys.nextElement();
	    Entry entry = (Entry) flat.get(category);
	    printLine(writer, 0, category,
		      entry.count, entry.tThis, entry.tChild);
	}
    }


    /**  Print the tree,
         then print the totals per category.
    */
    public void print(PrintWriter writer) {
        writer.println("Tree rooted at " + category);
        writer.println("Times are printed as (totat time)/(time not in descendants).");
        printTree(writer, 1);
	writer.println("---");
        writer.println("Time accumulated in each category at any node");
        printFlat(writer);
    }
}
