package oracle.aurora.ncomp.tree.lisp;

import oracle.aurora.ncomp.javac.SourceFile;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * A Lisp source file: a title line between rules of semicolons, then the forms.
 */

public
class File extends SourceFile {
    public File(String name, String title) {
	super(name, new Documentation(title));
    }

    public void print(SourcePrintStream out) {
	String rule = Documentation.semicolons.substring(0, out.getMaxColumn());
	out.print(rule);
	if (header.getText() != null) {
	    out.indent();
	    out.print(";;;" + header.getText());
	}
	out.indent();
	out.print(rule);
	printContents(out);
	out.indent();
    }
}
