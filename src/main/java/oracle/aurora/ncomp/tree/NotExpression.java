/*
 * Tree node for logical negation of one operand, always typed boolean.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;

/**
 * ! e
 */

public
class NotExpression extends UnaryExpression {
    public NotExpression(int where, Expression right) {
	super(NOT, where, Type.tBoolean, right);
    }
}
