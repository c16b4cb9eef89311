/*
 * Represents an int literal node whose type is always int. Equality and hashing depend only on the
 * value, and print writes the bare decimal number.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/** Integer literal
 *
 */
public
class IntExpression extends IntegerExpression {
	public IntExpression(int where, int value) {
		super(INTVAL, where, Type.tInt, value);
	}
	public IntExpression(int value) {
		super(INTVAL, 0, Type.tInt, value);
	}
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof IntExpression))
			return false;
		IntExpression iexp = (IntExpression) obj;
		return value == iexp.value;
	}
	public int hashCode() {
		return value;
	}
	public void print(SourcePrintStream out) {
		out.print(value);
	}
	public Expression constructor() {
		return makeConstructorCall(new IntExpression(value));
	}
	/**
	 * These are shared literals at position 0. Since equals ignores position, any IntExpression
	 * holding 0 equals zero.
	 */
	public static IntExpression zero = new IntExpression(0, 0);
	public static IntExpression one = new IntExpression(0, 1);
}
