/*
 * Builds an If node from a condition and one branch, always passing null as the superclass's
 * fourth argument.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * This class defines a #if statement.
 */

public
class PoundIf extends If {

    public PoundIf(String f, Expression cond, Syntax ifTrue) {
	super(f, cond, ifTrue, null);
    }

}
