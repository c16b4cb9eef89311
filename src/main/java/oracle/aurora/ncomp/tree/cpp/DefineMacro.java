/*
 * Preprocessor #define of a function-like macro, built either from explicit parts or from a field
 * definition. Printing writes the name and parameter list, then the body. While the body prints,
 * the stream's line break is switched to a backslash and newline, so a body that wraps stays part
 * of the macro.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * #define NAME(a, b) body: the body may run over several lines, each continued with a
 * backslash.  A method can be given instead: its name, argument names and body.
 */

public
class DefineMacro extends Directive {
    private Identifier name;
    private Identifier args[];
    private Syntax body;

    public DefineMacro(String f, Identifier name, Identifier args[], Syntax body) {
	super(f);
	this.name = name;
	this.args = args;
	this.body = body;
    }

    /**
     * A field that is a SourceField supplies its argument names; any other field gives null args,
     * so no parentheses print, and its value becomes the body.
     */
    public DefineMacro(FieldDefinition f, String file) {
	this(file, f.getName(),
	     (f instanceof SourceField) ? ((SourceField)f).getArgumentNames() : null,
	     f.getValue());
    }

    public DefineMacro(FieldDefinition f) {
	this(f, null);
    }

    public void print(SourcePrintStream o) {
	super.print(o);
	o.indent();
	o.print("#define " + name);
	// Null args gives an object-like macro, while an empty array prints NAME().
	if (args != null) {
	    o.print("(");
	    for (int i = 0; i < args.length; i++) {
		o.print(((i > 0) ? ", " : "") + args[i]);
	    }
	    o.print(")");
	}
	if (body != null) {
	    // The old line break is restored afterwards, so later output uses normal lines.
	    String oldLineBreak = o.getLineBreak();
	    o.setLineBreak(" \\\n");
	    o.print(" ");
	    body.print(o);
	    o.setLineBreak(oldLineBreak);
	}
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// Only the name and body are walked; the argument names are not.
	name = w.follow(name);
	body = w.follow(body);
    }
}
