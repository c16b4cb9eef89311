/*
 * Formats each compiler diagnostic as one line of the form file:line.column: message on a
 * PrintWriter, optionally followed by the offending source line and a caret under the error
 * column. The file part is taken from the position's source path, then its own identification,
 * then the name given to setSource; the column number appears only when no caret line will be
 * printed.
 */
package oracle.aurora.compiler;

import java.io.PrintWriter;
import java.io.Writer;

public class SimpleErrorReporter implements ErrorReporter {

	PrintWriter out;
	String identification;
	boolean useLocator = true;

	public SimpleErrorReporter(Writer out) {
		// An existing PrintWriter is used as is rather than wrapped again.
		if (out instanceof PrintWriter) {
			this.out = (PrintWriter)out;
		} else {
			this.out = new PrintWriter(out);
		}
	}

 	public SimpleErrorReporter(Writer out, boolean useLocator) {
		this(out);
		this.useLocator = useLocator;
	}

	private String identificationOf(ErrorPosition position) {
		String fileName = null;
		if (position != null
		&& position.getSource() != null) {
			fileName = position.getSource().getPath();
		}
		if (position != null && fileName == null) {
			fileName = position.getIdentification();
		}
		if (fileName == null) {
			fileName = identification;
		}
		return fileName;
    }
    
    /**
     * Emit the line with the offending character and a '^' under
     * the position.
     */
    void emitCarat(ErrorPosition position) {
		String lineString = position.getLineString();
		int column = position.getColumn();
		if (lineString == null || column <= 0) {
			return;
		}
		// Columns are one-based, zero or below meaning unknown; this makes it the count of
		// characters before the caret.
		column--;
		out.println(lineString);
		if (column >= lineString.length()) {
			column = lineString.length();
		}
		StringBuffer marker = new StringBuffer();
		for(int j=0; j<column; j++) {
			char c = lineString.charAt(j);
			// Tabs are copied so the caret lands under the same tab stop as the printed line, e.g.
			// column 3 of "\tab" gives tab, space, caret.
			if (c == '\t') {
				marker.append('\t');
			} else {
				marker.append(' ');
			}
		}
		marker.append('^');
		out.println(marker.toString());
	}

	public void report(ErrorPosition position, int level, String message)
	throws TooManyErrorsException {

		String fileName = identificationOf(position);
		// The position's line is zero-based, so a negative line gives 0 here and the line number
		// is omitted.
		int line = position.getLine()+1;
		String lineString = position.getLineString();
		int column = position.getColumn();

		boolean haveFile = fileName != null;
		boolean haveLine = line > 0;
		boolean haveColumn = column > 0;
		boolean haveLocator = lineString != null && useLocator;
		boolean haveMessage = message != null && message.length() > 0;

		String fileNameString =
			haveFile ? fileName + ":" : "";
		String lineNumberString =
			haveLine ? Integer.toString(line) : "";
		String colNumberString =
			(haveColumn && !haveLocator) ? "."+column : "";
		String colon =
			((haveLine || (haveColumn && !haveLocator)) ? ":" : "");
		String space =
			(haveMessage && !Character.isWhitespace(message.charAt(0))) ? " " : "";
		String messageString =
			haveMessage ? message : "";			

		out.println(
		    fileNameString
		+ lineNumberString
		+ colNumberString
		+ colon
		+ space
		+ messageString
		);
		
		if (haveLocator && useLocator) {
		    emitCarat(position);
		}		
		
	}

	public void setSource(String source) {
		identification = source == null ? "<no source>" : source;
	}

	public void close() {
	}
}
