package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.BatchParser;

/**
 * Common superclass of top-level syntax trees.
 */

public class TopLevel extends Syntax {
    public TopLevel finalize(BatchParser batch_parser) {
	// Do nothing by default; subclasses override this to
	// take action when finalization starts.
	return this;
    }
}
