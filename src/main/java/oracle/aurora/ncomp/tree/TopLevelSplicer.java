package oracle.aurora.ncomp.tree;

import java.util.Enumeration;

import oracle.aurora.ncomp.javac.BatchParser;

/**
 * A top-level declaration whose contents are held in a named Splicer.
 */

public class TopLevelSplicer extends TopLevel {
    public TopLevelSplicer(String name) {
	setContents(new Splicer(name));
    }

    private Splicer contents = null;

    public void setContents(Splicer contents) {
	this.contents = contents;
    }

    public Splicer getContents() {
	return contents;
    }

    public TopLevelSplicer add(TopLevel additionalContent) {
	getContents().add(additionalContent);
	return this;
    }

    public TopLevel finalize(BatchParser batch_parser) {
	// Finalize every element of the splicer information:
	for (Enumeration e = getContents().getContents().elements();
	     e.hasMoreElements();
	) {
	    TopLevel toplevel = (TopLevel) e.nextElement();
	    if (toplevel != null) {
		toplevel.finalize(batch_parser);
	    }
	}

	return this;
    }
}
