/*
 * Flow value for one operand stack slot that carries a stack pointer code, -9 by default. Equality
 * and merging delegate to FlowValue, so the pointer code plays no part in either.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.CompilerError;

public class FlowStackValue extends FlowValue {

    public FlowStackValue() {
	super();
    }

    public FlowStackValue(String type) {
	super(type);
    }

    public FlowStackValue(String type, int stackPtr) {
	super(type);
	setStackPtrVal(stackPtr);
    }

    public boolean equals(FlowValue fv) {
	return super.equals(fv);
    }

    private boolean equalsStackPtr(FlowStackValue fv) {
	if (!(fv instanceof FlowStackValue)) {
	    throw new CompilerError("equalsStackPtr(fv) where fv!= FlowStackValue");
	} else if (fv == null) {
	    return getStackPtrVal() == -9;
	} else {
	    return getStackPtrVal() == fv.getStackPtrVal();
	}
    }

    public FlowValue merge(FlowValue fv) {
	super.merge(fv);

	return this;
    }

    public Object clone() {
	return null;
    }


    public int getStackPtrVal() {
	return stackPtr;
    }

    public void setStackPtrVal(int i) {
	stackPtr = i;
    }

    /**
     * Renders -9 as ".", -8 as "-", -1 as "X", and any other code in decimal.
     */
    public String getStackPtrString() {
	switch (stackPtr) {
	    case -9: return "."; 
	    case -8: return "-";
	    case -1: return "X";
	    default: return String.valueOf(stackPtr);
	}
    }

    /**
     * -9 is the code FlowState also uses for an empty or out-of-range slot.
     */
    private int stackPtr = -9;
}
