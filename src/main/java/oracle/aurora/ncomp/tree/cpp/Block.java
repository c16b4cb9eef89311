/*
 * Preprocessor node that groups other syntax elements and prints them in array order after the
 * optional note.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * A group of preprocessor elements printed one after the other.
 */

public
class Block extends Directive {
    private Syntax elements[];

    public Block(String f, Syntax elements[]) {
	super(f);
	this.elements = elements;
    }

    public void print(SourcePrintStream o) {
	super.print(o);
	for (int i = 0; i < elements.length; i++) {
	    // Null entries are skipped when printing.
	    if (elements[i] != null) {
		elements[i].print(o);
	    }
	}
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// Traversal visits every slot, null ones included, and writes each result back into the array.
	for (int i = 0; i < elements.length; i++) {
	    elements[i] = w.follow(elements[i]);
	}
    }
}
