package oracle.aurora.memstat.html;

/**
 * A table cell containing a label for a row.
 */
public class RowLabel extends TableLabel {

    /**
     * Create a label.
     * 
     * @param label: the text to display
     */
    public RowLabel(String label) {
	this (label, 0, "left");
    }

    /**
     * Create a label.
     * 
     * @param label: the text to display
     * @param span: the number of rows it covers (start at 1)
     */
    public RowLabel(String label, int span) {
	this (label, span, "left");
    }

    /**
     * Create a label.
     * 
     * @param label: the text to display
     * @param span: the number of rows it covers (start at 1)
     * @param alignment: "left" "center" or "right"
     */
    public RowLabel(String label, int span, String alignment) {
	this.label = label;
	this.columnSpan = span;
	this.alignment = alignment;
    }

    /**
     * Create a label (row span = 0).
     * 
     * @param label: the text to display
     * @param alignment: "left" "center" or "right"
     */
    public RowLabel(String label, String alignment) {
	this(label, 0, alignment);
    }

    /**
     * Return some HTML.
     */
    protected String spanning() {
	return (" rowspan=" + columnSpan);
    }
}
