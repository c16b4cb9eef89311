/*
 * Node for a boolean literal of type boolean; binary nodes read its value field when folding,
 * getValue boxes it, and it prints as true or false.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A boolean literal.
 */

public
class BooleanExpression extends ConstantExpression {
    boolean value;

    public BooleanExpression(int where, boolean value) {
	super(BOOLEANVAL, where, Type.tBoolean);
	this.value = value;
    }

    public boolean booleanValue() {
	return value;
    }

    public Object getValue() {
	return new Boolean(value);
    }

    public void print(SourcePrintStream out) {
	out.print(value ? "true" : "false");
    }


    /**
     * A shared true literal at position 0, built once when the class loads.
     */
    public static BooleanExpression trueValue = new BooleanExpression(0, true);
}
