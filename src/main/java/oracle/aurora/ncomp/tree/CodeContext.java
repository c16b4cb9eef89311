package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Label;

/**
 * A scope while generating code: where a break or a continue out of it goes.
 */

public
class CodeContext extends Context {
    Label breakLabel;
    Label contLabel;

    public CodeContext(Context ctx, Node node) {
	super(ctx, node);
	breakLabel = new Label();
	contLabel = new Label();
    }
}
