/*
 * Node for cond ? left : right, reusing the binary node's left and right for the branches and
 * adding the condition; a literal condition lets evaluate pick a branch.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * cond ? left : right
 */

public
class ConditionalExpression extends BinaryExpression {
    Expression cond;

    public ConditionalExpression(int where, Expression cond, Expression left, Expression right) {
	// cond is held here apart from the branches, which the binary base stores.
	super(COND, where, left, right);
	this.cond = cond;
    }

    public Expression getCond() {
	return cond;
    }

    /** A literal condition selects its branch. */
    public Expression evaluate() {
	if (cond instanceof BooleanExpression) {
	    // A literal true condition yields left and false yields right, so true ? a : b gives a;
	    // the untaken branch is dropped.
	    return ((BooleanExpression)cond).value ? left : right;
	}
	return this;
    }

    public void print(SourcePrintStream out) {
	int p = precedence();
	// cond and left print at precedence p + 1 and right at p, matching how conditionals group to
	// the right.
	print(out, cond, p + 1);
	out.print(" ? ");
	print(out, left, p + 1);
	out.print(" : ");
	print(out, right, p);
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(cond), Syntax.make(left),
				   Syntax.make(right));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// The base walks right and left first; cond is walked last and stored back.
	cond = w.follow(cond);
    }
}
