/*
 * Keeps memory statistics for the live objects of one class. `create` picks an array leaf or a
 * class leaf, and the subclass supplies totals and object counts for each memory type. Leaves rank
 * themselves by their largest per-type total, which is cached in `sortSize`. Each leaf writes one
 * table row: type name, totals, counts, then a trailer supplied by the subclass.
 */
package oracle.aurora.memstat;

import oracle.aurora.memstat.html.TableFormatter;

/**
 * This the top of a class hierarchy that accumulates memory information.
 * Instances of this class are responsible for maintaining statistics about
 * live objects. There is a subclass responsible for arrays and
 * another for instances of other classes.
 * 
 * @see MemStatLeafAnalysis
 */
public abstract class MemStatLeaf implements Comparable {
    protected Class type;
    /**
     * Cache for `sortSize()`; -1 means it has not been computed yet.
     */
    protected long sortSize;

    /*
     * Create a new leaf accumulator of a specific class (may be array).
     */
    protected MemStatLeaf(Class type) {
        this.type = type;
        this.sortSize = -1;
    }

    /**
     * Sorts in descending order, so a leaf with `sortSize` 900 comes before one with 300.
     */
    public int compareTo(MemStatLeaf that) {
        if (this.sortSize() > that.sortSize()) {
            return -1;
        } else if (this.sortSize() < that.sortSize()) {
            return +1;
        } else {
            return 0;
        }
    }

    protected static MemStatLeaf create(Class type) {
        if (type.isArray()) {
            return new MemStatArrayLeaf(type);
        } else {
            return new MemStatClassLeaf(type);
        }
    }

    public abstract int[] getNObjects();

    public abstract int[] getTotalSize();

    public Class getType() {
        return this.type;
    }

    /**
     * Builds a source-style name. For `int[][]` the loop appends "[]" twice and stops at `int`,
     * giving "int[][]".
     */
    protected String getTypeString() {
        String result = "";
        Class curr = type;
        while (curr.isArray()) {
            result = result + "[]";
            curr = curr.getComponentType();
        }
        return curr.getName() + result;
    }

    protected void sample(Object obj) {
        // The runtime class must match `type` exactly, so an instance of a subclass of `type`
        // throws.
        if (obj.getClass() != this.type)
            throw new RuntimeException("Object: " + obj.toString()
                    + " is not of type: " + this.getTypeString());
    }

    protected static double[] scale(double[] vals, int fact) {
        double df = fact;
        for (int i = 0; i < 3; i++)
            vals[i] *= df;
        return vals;
    }

    /**
     * Multiplies the first three entries in place and returns the same array, so {1,2,3} with fact
     * 4 becomes {4,8,12}. An array shorter than three throws.
     */
    protected static int[] scale(int[] vals, int fact) {
        for (int i = 0; i < 3; i++)
            vals[i] *= fact;
        return vals;
    }

    public long sortSize() {
	// Only a positive cached value is reused, so a leaf whose totals are all zero recomputes on
	// every call.
	if (sortSize > 0) {
	    return sortSize;
	}
	sortSize = 0;
        int[] stats = getTotalSize();
        // Keeps the largest entry over the memory types, so totals {100, 400, 0} give 400.
        for (int i = 0; i < stats.length; i++) {
	    if (sortSize < stats[i]) {
		sortSize = stats[i];
	    }
	}
	return sortSize;
    }

    protected void writeHTMLReport(TableFormatter tab) {
	tab.beginRow();
	tab.addCell(this.getTypeString(), "left");
	tab.addCell(MemStat.memTypeString(this.getTotalSize()));
	tab.addCell(MemStat.memTypeString(this.getNObjects()));
	writeHTMLTrailer(tab);
	tab.endRow();
    }

    protected abstract void writeHTMLTrailer(TableFormatter tab);

    public abstract int compareTo(Object o);
}
