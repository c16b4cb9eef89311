package oracle.aurora.memstat.html;

import java.text.NumberFormat;

/**
 * Format an HTML table.
 */
public class TableFormatter {
    private HtmlWriter stream;
    private boolean bandColor = false;
    private String[] labels;
    private String labelAlignment;
    private NumberFormat format = NumberFormat.getNumberInstance();

    /**
     * Create an instance.
     */
    protected TableFormatter() {
	super();
	this.format.setMinimumFractionDigits(1);
	this.format.setMaximumFractionDigits(1);
    }

    /**
     * Create an instance.
     */
    public TableFormatter(HtmlWriter stream) {
	this();
	this.stream = stream;
    }

    /**
     * Write a cell.  Several variations on this theme.
     * The options are:
     *   double, right aligned
     *   int, right aligned
     *   long, right aligned
     *   String, right aligned
     *   String + an explicitly given alignment
     *   boolean, right aligned
     */
    public void addCell(double number) {
	addCell(format.format(number), "right");
    }

    public void addCell(int number) {
	addCell(new Integer(number).toString(), "right");
    }

    public void addCell(long number) {
	addCell(new Long(number).toString(), "right");
    }

    public void addCell(String contents) {
	addCell(contents, "right");
    }

    public void addCell(String contents, String alignment) {
	if (alignment == null) {
	    stream.write("<td");
	} else {
	    stream.write("<td align="+alignment);
	}
	stream.write(">");
	stream.write(contents);
	stream.write("</td>");
    }

    public void addCell(boolean value) {
	addCell(new Boolean(value).toString(), "right");
    }

    /**
     * Write a row of numbers.  Several variations on this theme:
     *   int[]
     *   double[]
     *   row title (TableLabel), int[]
     *   row title (TableLabel), double[]
     */
    public void addCells(double[] numbers) {
	for (int i = 0; i < numbers.length; i++) {
	    addCell(numbers[i]);
	}
    }

    public void addCells(int[] numbers) {
	for (int i = 0; i < numbers.length; i++) {
	    addCell(numbers[i]);
	}
    }

    public void addCells(TableLabel columnName, double[] numbers) {
	beginRow();
	columnName.write(this);
	addCells(numbers);
	endRow();
    }

    public void addCells(TableLabel columnName, int[] numbers) {
	beginRow();
	columnName.write(this);
	addCells(numbers);
	endRow();
    }

    /**
     * Write a row of labels (TableLabels)
     */
    public void addLabels(TableLabel[] labels) {
	beginRow();
	for (int i = 0; i < labels.length; i++) {
	    labels[i].write(this);
	}
	endRow();
    }

    /**
     * Begin a row.  There are atleast twoways of doing this;
     * in one of them, the client gets the stream to write on.
     * The other way is to add a cell that contains number and
     * let the formatter write it.  The latter way seems simpler.
     */
    public void beginRow() {
	stream.indent();
	bandColor = !bandColor;
	if (bandColor) {
	    stream.write("<tr bgcolor=lightgrey>");
	} else {
	    stream.write("<tr>");
	}
    }

    /**
     * Begin a row.  There are atleast twoways of doing this;
     * in one of them, the client gets the stream to write on.
     * The other way is to add a cell that contains number and
     * let the formatter write it.  The latter way seems simpler.
     */
    public void beginRow(RowLabel label) {
	beginRow();
	label.write(this);
    }

    /**
     * Write the table beginning tag + '<caption>'.
     */
    public void beginTable(String title) {
	bandColor = false;
	stream.indent();
	stream.write("<p><table border=1 rules=all cellspacing=1 cellpadding=2 align=center>");
	caption(title);
    }

    /**
     * Write the caption for the table.
     */
    private void caption(String title) {
	if (title == null) return;
	stream.write("<caption nowrap><b>"+title + "</b>"+
		     "</caption>");
    }

    /**
     * End the current row.
     */
    public void endRow() {
	stream.write("</tr>");
	stream.exdent();
    }

    /**
     * Write the table end tag.
     */
    public void endTable() {
	stream.write("</table><br>");
	stream.exdent();
    }

    /**
     * End the current row and begin a new one.
     */
    public void newRow() {
	endRow();
	beginRow();
    }

    /**
     * End the current row and begin a new one.
     */
    public void newRow(RowLabel label) {
	endRow();
	beginRow(label);
    }

    /**
     * Define the labels for each column.  They are justified according
     * to the requested alignment.
     */
    public void setLabels(String[] titles, String alignment) {
	this.labelAlignment = alignment;
	this.labels = new String[titles.length];
	if (alignment.equals("left")) {
	    for (int i = 0; i < titles.length; i++) {
		this.labels[i] = titles[i] + "&nbsp;";
	    } 
	} else if (alignment.equals("right")) {
	    for (int i = 0; i < titles.length; i++) {
		this.labels[i] = "&nbsp;" + titles[i];
	    } 
	} else {
	    for (int i = 0; i < titles.length; i++) {
		this.labels[i] = titles[i];
	    } 
	}
    }

    /**
     * Return the stream.
     */
    public HtmlWriter writer() {
	return this.stream;
    }
}
