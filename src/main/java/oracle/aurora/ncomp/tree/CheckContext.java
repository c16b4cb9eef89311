package oracle.aurora.ncomp.tree;

/**
 * A scope while checking: the variables assigned at a break or continue out of it.
 */

public
class CheckContext extends Context {
    public long vsBreak = -1;

    public CheckContext(Context ctx, Statement stat) {
	super(ctx, stat);
    }
}
