package oracle.aurora.ncomp.tree;

import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.c.SectionComment;
import oracle.aurora.ncomp.tree.documentation.Documentation;

public class Splicer extends Syntax
{
    private Documentation documentation;
    public Splicer()
    {
	this((Documentation)null);
    }
    public Splicer(String sectionName)
    {
	this.documentation = new SectionComment(sectionName);
    }
    public Splicer(Documentation doc)
    {
	this.documentation = doc;
    }
    public Documentation setDocumentation(Documentation doc)
    {
	return(this.documentation = doc);
    }
    public Documentation getDocumentation()
    {
	return(this.documentation);
    }

    /** The contents of this section. */
    private Vector contents = new Vector();
    public Vector getContents() { return(contents); }

    /** Add another Syntax element to contents of this section*/
    public Splicer addElement(Syntax syntax)
    {
	return(add(syntax));
    }
    /** Add another Syntax element to contents of this section*/
    public Splicer add(Syntax syntax)
    {
	if (syntax != null) {
	    contents.addElement(syntax);
	}
	return(this);
    }
    /** Add another Syntax element to contents of this section*/
    public Splicer add(Syntax[] theSyntax)
    {
	for(int i = 0; i < theSyntax.length; i++) {
	    contents.addElement(theSyntax[i]);
	}
	return(this);
    }
    /** Print out this section.*/
    public void print(SourcePrintStream ps)
    {
	if (documentation != null) {
	    documentation.print(ps);
	}

	Enumeration e = contents.elements();
	while (e.hasMoreElements()) {
	    Syntax syntax = (Syntax)e.nextElement();
	    // Print out the statements
	    if (syntax != null) { syntax.print(ps); }
	}
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	Enumeration e = contents.elements();
	while (e.hasMoreElements()) {
	    Syntax syntax = (Syntax)e.nextElement();
	    if (syntax != null) { w.follow(syntax); }
	}
    }
}
