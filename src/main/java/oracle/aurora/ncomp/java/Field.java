package oracle.aurora.ncomp.java;

import oracle.aurora.ncomp.tree.Syntax;

/**
 * A member of a class as a syntax element: what a field macro expands to.
 */

public
class Field extends Syntax {
}
