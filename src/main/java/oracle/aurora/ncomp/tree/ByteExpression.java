package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A byte value; Java has no byte literal, so it prints as a cast int.
 */

public
class ByteExpression extends IntegerExpression {
    public ByteExpression(int where, byte value) {
	super(BYTEVAL, where, Type.tByte, value);
    }

    public void print(SourcePrintStream out) {
	out.print("(byte)" + value);
    }


    public static ByteExpression zero = new ByteExpression(0, (byte)0);
}
