package oracle.aurora.memstat.html;

/**
 * A table cell containing a label for a column.  The text is centered.
 */
public class ColumnLabel extends TableLabel {

    /**
     * Create a label.
     * 
     * @param label: the text to display
     */
    public ColumnLabel(String label) {
	this (label, 0);
    }

    /**
     * Create a label.
     * 
     * @param label: the text to display
     * @param span: the number of columns it covers (start at 1)
     */
    public ColumnLabel(String label, int span) {
	this (label, span, "center");
    }

    /**
     * Create a label.
     * 
     * @param label: the text to display
     * @param span: the number of columns it covers (start at 1)
     * @param alignment: "left" "center" or "right"
     */
    public ColumnLabel(String label, int span, String alignment) {
	this.label = label;
	this.columnSpan = span;
	this.alignment = alignment;
    }

    /**
     * Create a label (column span = 0).
     * 
     * @param label: the text to display
     * @param alignment: "left" "center" or "right"
     */
    public ColumnLabel(String label, String alignment) {
	this(label, 0, alignment);
    }

    /**
     * Return some HTML.
     */
    protected String spanning() {
	return (" colspan=" + columnSpan);
    }
}
