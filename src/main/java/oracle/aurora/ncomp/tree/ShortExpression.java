/*
 * Integer literal node typed short, holding its value widened to int and printing it with an s
 * suffix, for example 5s.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

public class ShortExpression extends IntegerExpression
{
    public static ShortExpression zero = new ShortExpression(0, (short)0);
    public ShortExpression(int where, short value) {
	super(SHORTVAL, where, Type.tShort, (int)value);
    }
    public void print(SourcePrintStream stream) {
	stream.print(value+"s");
    }
}
