package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * #if cond ... [#else ...] #endif
 */

public
class If extends Directive {
    private Expression cond;
    private Syntax ifTrue;
    private Syntax ifFalse;

    public If(String f, Expression cond, Syntax ifTrue, Syntax ifFalse) {
	super(f);
	this.cond = cond;
	this.ifTrue = ifTrue;
	this.ifFalse = ifFalse;
    }

    public void print(SourcePrintStream o) {
	super.print(o);
	o.indent();
	o.print("#if " + cond);
	if (ifTrue != null) {
	    ifTrue.print(o);
	}
	if (ifFalse != null) {
	    o.indent();
	    o.print("#else");
	    ifFalse.print(o);
	}
	o.indent();
	o.print("#endif");
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	cond = w.follow(cond);
	ifTrue = w.follow(ifTrue);
	ifFalse = w.follow(ifFalse);
    }
}
