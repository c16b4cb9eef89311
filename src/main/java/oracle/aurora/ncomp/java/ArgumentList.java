/*
 * Parses a parenthesized, comma-separated argument list into an Expression array that getArguments
 * returns.
 */
package oracle.aurora.ncomp.java;

import java.io.IOException;
import java.util.Vector;

import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.tree.Expression;

/**
 * The arguments of a call: "(e1, e2, ...)".
 */

public
class ArgumentList implements Constants {
    /**
     * Empty rather than null until parse fills it, so getArguments never returns null.
     */
    Expression args[] = new Expression[0];

    public ArgumentList() {
    }

    /** Parse a parenthesized argument list. */
    public ArgumentList parse(RebindingBatchParser parser) throws SyntaxError, IOException {
	Vector v = new Vector();
	parser.consumeToken(LPAREN);
	// An immediate ")" gives zero arguments; "(a, b)" gives two, one per comma plus one.
	if (parser.currentToken() != RPAREN) {
	    v.addElement(parser.parseExpression());
	    while (parser.currentToken() == COMMA) {
		parser.scan();
		v.addElement(parser.parseExpression());
	    }
	}
	parser.consumeToken(RPAREN);
	args = new Expression[v.size()];
	v.copyInto(args);
	return this;
    }

    public Expression[] getArguments() {
	return args;
    }
}
