/*
 * A double literal node that reports its value, compares against an int, and prints with a D
 * suffix.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A double literal.
 */

public
class DoubleExpression extends ConstantExpression {
    double value;

    public DoubleExpression(int where, double value) {
	super(DOUBLEVAL, where, Type.tDouble);
	this.value = value;
    }

    public double doubleValue() {
	return value;
    }

    public Object getValue() {
	return new Double(value);
    }

    public boolean equals(int i) {
	// The int is widened to double, so a value of 3.0 matches 3 while 3.5 matches no int.
	return value == i;
    }

    public void print(SourcePrintStream out) {
	// A value of 1.5 prints as "1.5D".
	out.print(value + "D");
    }


    public static DoubleExpression zero = new DoubleExpression(0, 0);
}
