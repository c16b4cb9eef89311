/*
 * Collects per-class leaves and per-memory-type size statistics as a scan passes objects to
 * `analyze`, then writes them as two HTML tables. Each analyzed object finds or creates its leaf
 * in the class-keyed map and adds its size to the `Statistics` entry for its memory type.
 * Reporting reads the three `Statistics` through MemStat getters and writes a totals table. It
 * then reorders the leaves by their own ordering and writes one row per leaf.
 */
package oracle.aurora.memstat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import oracle.aurora.memstat.html.ColumnLabel;
import oracle.aurora.memstat.html.HtmlWriter;
import oracle.aurora.memstat.html.RowLabel;
import oracle.aurora.memstat.html.TableFormatter;
import oracle.aurora.memstat.html.TableLabel;
import oracle.aurora.util.JRIExtensions;
import oracle.aurora.util.Statistics;

/** 
 * This class accumulates information about live objects. It is responsible
 * for maintaining and writing out  information about live objects,
 * grouped by the class of the objects.
 */
public class MemStatLeafAnalysis {
    /** Maps Classes to leaves */
    protected TreeMap leaves;
    /** Keeps stored data by memory type */
    protected Statistics[] stats;
    protected Statistics ugaStats;
    protected Statistics sgaStats;

    public MemStatLeafAnalysis() {
        // The map is keyed by `Class` with `MemStat.classCompare` as comparator, because `Class`
        // is not `Comparable`. The three `Statistics` back the Call, Session and Permanent
        // columns.
        this.leaves = new TreeMap(MemStat.classCompare);
        this.stats = new Statistics[3];
        for (int i = 0; i < 3; i++)
            stats[i] = new Statistics();
    }

    /** Account for all objects encountered during the scan */
    public void analyze(Object obj) {
        // The leaf is fetched first, so a class gets its leaf before any size is recorded.
        // `MemStat.memtype` picks which of the three `Statistics` receives the size.
        getLeaf(obj.getClass()).sample(obj);
        int oSz = JRIExtensions.getObjectSize(obj);
        stats[MemStat.memtype(obj)].sample(oSz);
    }

    /** Find the leaf responsible for a class of objects. If it does not exist
     * create one. */
    public MemStatLeaf getLeaf(Class cls) {
        // Leaves are created on first lookup and reused afterwards, so each class maps to a single
        // leaf.
        MemStatLeaf result = (MemStatLeaf) leaves.get(cls);
        if (result == null) {
            // Primitive classes can only arrive through a direct call, since `getClass` never
            // returns one.
            if (cls.isPrimitive()) {
                throw new RuntimeException("Class is primitive: "
                        + cls.getName());
            }
            result = MemStatLeaf.create(cls);
            leaves.put(cls, result);
        }
        return result;
    }

    /** 
     * Enumerate the keys of the given map.
     */
    public Iterator getLeafClasses(TreeMap map) {
	    // Returns the keys in the map's own order.
	    return map.keySet().iterator();
    }

    /** 
     * Return the size of the largest object per memory type
     */
    public int[] getMaximumSize() {
        // Each getter returns one value per memory type, built by `MemStat.memTypeValue` from the
        // three `Statistics`.
        return MemStat.memTypeValue(MemStat.maximumGetter, stats);
    }

    /** 
     * Return the mean object size per memory type
     */
    public double[] getMeanSize() {
        return MemStat.memTypeValue(MemStat.meanGetter, stats);
    }

    /** 
     * Return the size of the smallest object per memory type
     */
    public int[] getMinimumSize() {
        return MemStat.memTypeValue(MemStat.minimumGetter, stats);
    }

    public int[] getNObjects() {
        return MemStat.memTypeValue(MemStat.nSamplesGetter, stats);
    }

    /** 
     * Return the standard deviation over the object sizes per memory type
     */
    public double[] getStdDevSize() {
        return MemStat.memTypeValue(MemStat.stdDevGetter, stats);
    }

    /** 
     * Return a collection of memory totals for Call, Session, and Permanent
     * spaces.
     */
    public int[] getTotalSize() {
        return MemStat.memTypeValue(MemStat.totalGetter, stats);
    }

    /** 
     * Write out the session totals followed by the per-class leaves.
     */
    protected void writeHTMLReport(HtmlWriter writer) {
	TableFormatter tab = new TableFormatter(writer);
        // Totals come first, separated from the per-class table by a rule. Both tables share one
        // formatter.
        writeTotals(tab);
        writer.horizontalRule();
        writeLeaves(tab);
    }

    /** 
     * Write out a report of the discovered leaves.
     */
    protected void writeLeaves(TableFormatter tab) {
        // Natural ordering calls the leaves' `compareTo(Object)`. Each value lists every leaf that
        // orders equal to its key, so leaves that compare equal are all kept.
        TreeMap sorted = new TreeMap();
        tab.beginTable("Allocated Objects by Class<br>(Call, Session, Permanent)");
        tab.addLabels(new TableLabel[] { new ColumnLabel("Class"),
                                         new ColumnLabel("Bytes", 3),
                                         new ColumnLabel("Objects", 3),
                                         new ColumnLabel("Minimum", 3),
                                         new ColumnLabel("Maximum", 3),
                                         new ColumnLabel("Average", 3),
                                         new ColumnLabel("Standard Deviation",
                                                         3) });
        // sort leaves by size
        Iterator iter = getLeafClasses(leaves);
        while (iter.hasNext()) {
            Class eachClass = (Class) iter.next();
            // This lookup always finds an existing leaf, because the class was taken from the same
            // map.
            MemStatLeaf eachLeaf = getLeaf(eachClass);
            List same = (List) sorted.get(eachLeaf);
            if (same == null) {
                same = new ArrayList();
                sorted.put(eachLeaf, same);
            }
            same.add(eachLeaf);
        }
        iter = sorted.values().iterator();
        while (iter.hasNext()) {
            Iterator group = ((List) iter.next()).iterator();
            while (group.hasNext()) {
	        MemStatLeaf leaf = (MemStatLeaf) group.next();
	        leaf.writeHTMLReport(tab);
            }
        }
	tab.endTable();
    }

    /** 
     * Write out a table of session memory totals.
     */
    protected void writeTotals(TableFormatter tab) {
        tab.beginTable("Total Memory Allocation");
        tab.addLabels(new TableLabel[] { new ColumnLabel("<br>"),
                                         new ColumnLabel("Call", "right"),
                                         new ColumnLabel("Session", "right"),
                                         new ColumnLabel("Permanent", 
							 "right") });

        // Each row gets three cells, one per memory type, in the column order Call, Session,
        // Permanent.
        tab.addCells(new RowLabel("Objects"), getNObjects());
        tab.addCells(new RowLabel("Total Size"), getTotalSize());
        tab.addCells(new RowLabel("Minimum"), getMinimumSize());
        tab.addCells(new RowLabel("Maximum"), getMaximumSize());
        tab.addCells(new RowLabel("Average"), getMeanSize());
        tab.addCells(new RowLabel("Std Deviation"), getStdDevSize());
	tab.endTable();
    }
}
