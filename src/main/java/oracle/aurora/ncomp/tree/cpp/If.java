/*
 * Node for a preprocessor #if with an optional #else, built from a note, a condition and two
 * branches.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * #if cond ... [#else ...] #endif
 */

public
class If extends Directive {

    public If(String f, Expression cond, Syntax ifTrue, Syntax ifFalse) {
	super(f);
    }
}
