package oracle.aurora.memstat.html;

/**
 * A table cell containing a label for a column or a row.
 */
public abstract class TableLabel {
    String label;
    String alignment = "left";
    int columnSpan;
    HtmlWriter stream;

    /**
     * Create a label.
     */
    protected TableLabel() {
	this.label = " ";
	this.columnSpan = 0;
    }

    /**
     * Create a label (column span = 0).
     * 
     * @param label: the text to display
     */
    public TableLabel(String label) {
	this(label, 0);
    }

    /**
     * Create a label.
     * 
     * @param label: the text to display
     * @param span: the number of columns it covers (start at 1)
     */
    public TableLabel(String label, int span) {
	this (label, span, "left");
    }

    /**
     * Create a label.
     * 
     * @param label: the text to display
     * @param span: the number of columns it covers (start at 1)
     * @param alignment: "left" "center" or "right"
     */
    public TableLabel(String label, int span, String alignment) {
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
    public TableLabel(String label, String alignment) {
	this(label, 0, alignment);
    }

    /**
     * Obtain a reference to the table (via its stream).
     */
    public void setTable(TableFormatter table) {
	stream = table.writer();
    }

    /**
     * Return some HTML.
     */
    protected abstract String spanning();

    /**
     * Write this label.
     */
    public void write() {
	stream.write("<th");
	if (this.columnSpan > 0) {
	    stream.write(" align=center");
	    stream.write(spanning());
	} else if (this.alignment != null) {
	    stream.write(" align=" + this.alignment);
	}
	stream.write(">");
	stream.write(this.label);
	stream.write("</th>");
    }

    /**
     * Write this label.
     */
    public void write(TableFormatter tab) {
	setTable(tab);
	write();
    }
}
