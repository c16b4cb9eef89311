/*
 * Node for the comma operator; printing uses the stream's own comma routine.
 */
package oracle.aurora.ncomp.tree;

/**
 * left , right
 */

public
class CommaExpression extends BinaryExpression {
    public CommaExpression(int where, Expression left, Expression right) {
	super(COMMA, where, left, right);
    }
}
