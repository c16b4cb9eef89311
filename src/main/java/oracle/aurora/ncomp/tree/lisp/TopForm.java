package oracle.aurora.ncomp.tree.lisp;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * A form at the top level of a Lisp file, after a blank line and its comment (";; ...").
 */

public
class TopForm extends Syntax {
    private String doc;
    private List form;

    public TopForm(String doc, List form) {
	this.doc = doc;
	this.form = form;
    }

    public void print(SourcePrintStream out) {
	out.indent();
	if (doc != null) {
	    out.indent();
	    out.print(";; " + doc);
	}
	out.indent();
	out.pushIndent();
	form.print(out);
	out.popIndent();
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	form.traverse(w);
    }
}
