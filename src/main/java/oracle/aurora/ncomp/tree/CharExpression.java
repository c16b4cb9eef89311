/*
 * Node for a char literal kept as an int value; it prints as a quoted Java character with escapes
 * and boxes to a Character.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A char literal.
 */

public
class CharExpression extends IntegerExpression {
    public CharExpression(int where, char value) {
	super(CHARVAL, where, Type.tChar, value);
    }

    public char charValue() {
	return (char)value;
    }

    public Object getValue() {
	return new Character((char)value);
    }

    public void print(SourcePrintStream out) {
	char c = (char)value;
	switch (c) {
	  case '\n': out.print("'\\n'"); break;
	  case '\t': out.print("'\\t'"); break;
	  case '\r': out.print("'\\r'"); break;
	  case '\\': out.print("'\\\\'"); break;
	  case '\'': out.print("'\\''"); break;
	  default:
	    // Control characters and those past the tilde print as a unicode escape whose hex digits
	    // are left-padded to four, so char 7 prints with digits 0007 and char 233 with 00e9.
	    if (c < ' ' || c > '~') {
		String hex = Integer.toHexString(c);
		out.print("'\\u" + "0000".substring(hex.length()) + hex + "'");
	    } else {
		out.print("'" + c + "'");
	    }
	}
    }


    /** Reified form: new CharExpression(0, 'c'). */
    public Expression constructor() {
	// The reified form carries a copy of this literal, which prints as its quoted character.
	return makeConstructorCall(IntExpression.zero, (Expression)clone());
    }

    public static CharExpression zero = new CharExpression(0, (char)0);
}
