/*
 * A float literal node that reports its value as a Float, compares against an int, and prints with
 * an F suffix.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A float literal.
 */

public
class FloatExpression extends ConstantExpression {
    float value;

    public FloatExpression(int where, float value) {
	super(FLOATVAL, where, Type.tFloat);
	this.value = value;
    }

    public Object getValue() {
	return new Float(value);
    }

    public boolean equals(int i) {
	// The int is converted to float before comparing, so a value of 16777216f also matches
	// 16777217, which rounds to the same float.
	return value == i;
    }

    public void print(SourcePrintStream out) {
	out.print(value + "F");
    }


    public static FloatExpression zero = new FloatExpression(0, 0);
}
