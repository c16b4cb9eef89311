/*
 * Syntax node for a C struct, made of a documentation comment, a name and a body statement,
 * printed as struct, the name and the body, then a semicolon.
 */
package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * A C struct: struct name { declarations };
 */

public
class StructDefinition extends Syntax {
    String doc;
    Identifier name;
    Statement body;

    public StructDefinition(String doc, Identifier name, Statement body) {
	this.doc = doc;
	this.name = name;
	this.body = body;
    }

    public void print(SourcePrintStream out) {
	// A Comment is built from doc on every call, and it prints before the struct line.
	new Comment(doc).print(out);
	out.indent();
	out.print("struct " + name + " ");
	body.print(out);
	// The semicolon after the body ends the struct declaration, as C requires.
	out.print(";");
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// The walker may replace the name as well as the body; doc is not walked.
	name = w.follow(name);
	body = w.follow(body);
    }
}
