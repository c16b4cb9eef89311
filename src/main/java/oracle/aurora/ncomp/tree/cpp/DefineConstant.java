/*
 * Preprocessor #define of a named constant, with the value printed after the name on the same
 * line.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * #define NAME value
 */

public
class DefineConstant extends Directive {
    private Identifier name;
    private Syntax value;

    public DefineConstant(String f, Identifier name, Syntax value) {
	super(f);
	this.name = name;
	this.value = value;
    }

    /**
     * Convenience form that turns the string name into an Identifier through Identifier.lookup.
     */
    public DefineConstant(String f, String name, Syntax value) {
	this(f, Identifier.lookup(name), value);
    }

    public void print(SourcePrintStream o) {
	super.print(o);
	// The directive starts on a new line after any note; value is printed with no null check.
	o.indent();
	o.print("#define " + name + " ");
	value.print(o);
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	name = w.follow(name);
	// The walker may replace both the name and the value.
	value = w.follow(value);
    }
}
