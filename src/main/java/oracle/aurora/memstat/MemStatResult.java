/*
 * Wraps one scanned object with an ID, its sizes per memory type, a cursor over its reference
 * slots and a list of referrers. `propagate` walks the referrers upward and adds this object's
 * size to every result that can reach it. After propagation, `totalSize` is the object's own size
 * plus the sizes reachable from it. The HTML report shows a summary, the slots this object refers
 * to with their totals and circular flags, and its referrers, each linked through `reference()`.
 */
package oracle.aurora.memstat;

import java.io.IOException;

import oracle.aurora.memstat.html.ColumnLabel;
import oracle.aurora.memstat.html.HtmlWriter;
import oracle.aurora.memstat.html.TableFormatter;
import oracle.aurora.memstat.html.TableLabel;
import oracle.aurora.util.ClassDescription;
import oracle.aurora.util.Cursor;
import oracle.aurora.util.GraphWalker;
import oracle.aurora.util.JRIExtensions;
import oracle.aurora.util.OrderedCollection;

/**  
 * Records per-object information in a heap scan: direct and total sizes
 * per memory type, the objects referred to and the referrers.
 */
public class MemStatResult {
    /** Unique identifier */
    public int nodeID;
    /** Object associated with this node */
    public Object node;
    /** Size of this object plus all objects reachable from it */
    public int[] totalSize;
    /** The traverser writes this field to set marks */
    protected MemStatResult mark;
    /** Flags marking slots that lead to circular references */
    public boolean[] circularities;
    /** Traverser for subordinate nodes */
    public Cursor cursor;
    /** Collection of referrers to this object */
    protected OrderedCollection referrers;

    /** Create a MemStatResult wrapping a Java Object. */
    protected MemStatResult(Object node, int ID, boolean stable) {
        this.node = node;
        this.nodeID = ID;
        Class cls = node.getClass();
        int nChildren;
       
        // A reference array has one slot per element and a primitive array has none. Other objects
        // have one slot per non-primitive field.
        if (cls.isArray()) {
            nChildren = cls.getComponentType().isPrimitive() ? 0
                    : ((Object[]) node).length;
        } else {
            nChildren = ClassDescription.describe(cls).nonPrimFields.length;
        }
        // `totalSize` starts as the direct size and grows only when other results call
        // `propagate`.
        this.totalSize = this.getDirectSize();
        this.mark = null;
        this.cursor = null;
        // With no reference slots, `circularities` and `cursor` stay null. `writeHTMLReport` and
        // `ObjectTraverser` test the cursor for this case.
        if (nChildren > 0) {
            this.circularities = new boolean[nChildren];
            if (cls.isArray()) {
                try {
                    // A stable cursor iterates a snapshot, either a cloned array or captured field
                    // values, so later changes to the object do not alter the traversal. The plain
                    // cursor reads the live object.
                    this.cursor = stable
			? new StableArrayCursor((Object[]) node)
			: new ArrayCursor((Object[]) node);
                } catch (CloneNotSupportedException e) {
                    // `sneakyThrow` throws the exception itself; the `throw` keyword here only
                    // satisfies the compiler's flow analysis.
                    throw sneakyThrow(e);
                }
	    } else {
		this.cursor = stable
			? new StableFieldsCursor(node, ClassDescription
				.describe(cls).nonPrimFields)
			: new FieldsCursor(node, ClassDescription.describe(cls)
				.nonPrimFields);
            }
        }
        this.referrers = new OrderedCollection(3);
    }

    public TableFormatter beginTable(HtmlWriter writer, String caption) {
	TableFormatter tab = new TableFormatter(writer);
        tab.beginTable(caption);
        tab.addLabels(new TableLabel[] { new ColumnLabel("Field"),
                                         new ColumnLabel("Reference"),
                                         new ColumnLabel("Total Size", 3) });
	return tab;
    }

    protected String convertToString(Object node) {
        String toString = null;
        try {
            toString = node.toString();
        } catch (Exception e) {
            toString = "Exception during toString(): " + e.getMessage();
        }
        // A null or blank string becomes `<br>` so the HTML cell is not empty. A `toString` that
        // throws is reported in the cell instead of aborting the report.
        if (toString == null || toString.trim().length() == 0) {
            toString = "<br>";
        }
        return toString;
    }

    /** 
     * Return the size of the node itself, filed under its memory type
     */
    public int[] getDirectSize() {
        // Only the entry for this object's memory type is set and the other two stay zero, so a
        // 24-byte object yields 24 in one slot and 0 in the rest.
        int[] result = new int[3];
        int mtype = MemStat.memtype(this.node);
        result[mtype] = JRIExtensions.getObjectSize(this.node);
        return result;
    }

    public MemStatReferrer getReferrer(int idx) {
        return (MemStatReferrer) this.referrers.elementAt(idx);
    }

    public Cursor getReferrers() {
        return this.referrers.enumerate();
    }

    protected String identifier() {
        StringBuffer buff = new StringBuffer(50);
        identifier(buff);
        return buff.toString();
    }

    protected void identifier(StringBuffer buff) {
        Class cls = this.node.getClass();

	buff.append(this.nodeID);
        buff.append(":&nbsp;");
        // An array with ID 7 holding four Strings gives "7:&nbsp;java.lang.String[4]".
        if (cls.isArray()) {
            buff.append(cls.getComponentType().getName());
            buff.append("[");
            buff.append(JRIExtensions.getArrayLength(this.node));
            buff.append("]");
        } else {
            buff.append(cls.getName());
        }
    }

    /** Walk the referrer graph of this result and add my size once to
     * every result that reaches me, marking circular slots on the way.
     */
    protected void propagate() {
        // Size and memory type are read once and then added to each reaching result.
        int mtype = MemStat.memtype(this.node);
        int sz = JRIExtensions.getObjectSize(this.node);
        GraphWalker walker = new GraphWalker(false, new ReferrerTraverser(),
                null);
        walker.walkRoot(new MemStatReferrer(this, 0), false);
        walker.next();
        while (walker.next()) {
            MemStatReferrer ref = (MemStatReferrer) walker.get();
            // If a referrer turns out to be this result, one of its own slots leads back to it.
            // That slot is flagged as circular instead of adding the size to itself.
            if (ref.ref == this) {
                // A referrer chain leads back to this node.
                this.circularities[ref.slotIdx] = true;
            } else if (ref.ref.mark != this) {
                ref.ref.mark = this;
                // Snap up the size.
                ref.ref.totalSize[mtype] += sz;
            }
        }
    }

    public String reference(HtmlWriter writer) {
        StringBuffer buff = new StringBuffer(100);
        // Links to the page chunk holding the node, plus an OBJID anchor named by `nodeID`.
        buff.append("<a href=\"");
        buff.append(writer.chunkName(this.nodeID));
        buff.append("#OBJID:");
	buff.append(this.nodeID);
        buff.append("\">");
        identifier(buff);
        buff.append("</a>");
        return buff.toString();
    }

    /** 
     * Return the name of a  slot
     */
    protected String slotName(int index) {
        // The index follows cursor order: "[3]" for an array, otherwise the name of the index-th
        // non-primitive field.
        if (this.node.getClass().isArray()) {
            return "[" + index + "]";
        } else {
            return ClassDescription.describe(this.node).nonPrimFields[index]
                    .getName();
        }
    }

    protected String storageClass() {
        int type = MemStat.memtype(this.node);
        return MemStat.memKey(type);
    }

    /**  
     * Render this node as HTML to the given writer.
     */
    protected void writeHTMLReport(HtmlWriter writer, GraphWalker gw)
            throws IOException {
        writer.tag(this.nodeID);
        writeSummary(writer);
        if (this.cursor != null)
            writeSlots(writer, gw);
        writeReferrers(writer);
        writer.horizontalRule();
    }

    protected void writeReferrers(HtmlWriter writer) throws IOException {
        Cursor c = this.referrers.enumerate();
        // The cursor is probed once so an empty table is never started, then reset so the loop
        // begins at the first referrer.
        if (!c.next()) {
            // No referrers.
            return;
        }

	TableFormatter tab = writer.beginTable("Objects Referring To This Object");
	tab.addLabels(new TableLabel[] { 
			new ColumnLabel("Referrer"),
			new ColumnLabel("Field")
		      });
	c.reset();
        while (c.next()) {
	    tab.beginRow();
            MemStatReferrer refr = (MemStatReferrer) c.get();
	    tab.addCell(refr.ref.reference(writer), "left");
	    tab.addCell(refr.ref.slotName(refr.slotIdx), "left");
	    tab.endRow();
	}
	tab.endTable();
    }

    /** Write information for each object the node is referring to. */
    private void writeSlots(HtmlWriter writer, GraphWalker gw)
	throws IOException 
    {
	TableFormatter tab = null;
        this.cursor.reset();
        while (this.cursor.next()) {
            // Null slots are skipped, and the table is started only at the first non-null slot. An
            // object whose references are all null therefore prints no table.
            if (this.cursor.get() == null) continue;
		
	    if (tab == null) {
		tab = beginTable(writer, "Objects Referred To By This Object");
	    }

	    tab.beginRow();
	    tab.addCell(this.slotName(this.cursor.getIndex()), "left");

	    // The referent's result comes from the walker's status `userData`, so every non-null
	    // referent must already have been visited by `gw`.
	    MemStatResult msr = (MemStatResult) gw.getStatus(this.cursor.get()).userData;
	    // `circularities` is indexed by slot, matching the flags set in `propagate`.
	    if (this.circularities[this.cursor.getIndex()]) {
		tab.addCell(msr.reference(writer)
				+ " [circular reference]");
            } else {
		tab.addCell(msr.reference(writer));
            }
	    tab.addCell(MemStat.memTypeString(msr.totalSize));
	    tab.endRow();
	}
	if (tab != null) {
	    tab.endTable();
	}
    }

    /** Write a summary of this result object describing the managed node. 
     */
    protected void writeSummary(HtmlWriter writer) throws IOException {
	TableFormatter tab = writer.beginTable("Object in " + storageClass() + " Memory");
	tab.addLabels(new TableLabel[] { 
		      new ColumnLabel("ID"),
		      new ColumnLabel("toString"),
		      new ColumnLabel("Direct Size", 3),
		      new ColumnLabel("Total Size", 3)
		      });
	tab.newRow();
	tab.addCell(identifier(), "left");
	tab.addCell(this.convertToString(node), "left");
	tab.addCell(MemStat.memTypeString(this.getDirectSize()));
	tab.addCell(MemStat.memTypeString(this.totalSize));
	tab.endRow();
	tab.endTable();
    }

    /** Rethrow a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
