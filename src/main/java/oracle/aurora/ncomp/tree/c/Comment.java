package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * A C comment on lines of its own, with " * " in front of each further line of the text.
 */

public
class Comment extends Documentation {
    public Comment(String text) {
	super(text);
    }

    public void print(SourcePrintStream out) {
	printComment(out, "/* ", " * ", " */");
    }

    /**
     * Print the text in a box whose top and bottom lines are drawn with the given rule.
     */
    protected void printBox(SourcePrintStream out, String rule) {
	if (getText() == null) {
	    return;
	}
	int width = out.getMaxColumn() - out.getIndent() - 3;
	String line = rule;
	while (line.length() < width) {
	    line = line + rule;
	}
	line = line.substring(0, width);
	printLeadingNewLines(out);
	out.print("/*" + line);
	out.indent();
	printComment(out, " * ", " * ", "", getText().startsWith("\n") ? getText().substring(1)
							    : getText());
	if (!getText().endsWith("\n")) {
	    out.indent();
	}
	out.print(" *" + line.substring(2) + "*/");
    }
}
