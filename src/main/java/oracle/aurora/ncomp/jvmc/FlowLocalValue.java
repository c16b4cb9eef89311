/*
 * Flow value for a local variable that also records whether the value has been null-checked, and
 * takes that flag into account when comparing and merging.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.CompilerError;

public class FlowLocalValue extends FlowValue {

    public FlowLocalValue() {
	super();
    }

    public FlowLocalValue(String type) {
	super(type);
    }

    public FlowLocalValue(String type, boolean nullChecked) {
	super(type);
	setNullChecked(nullChecked);
    }

    /**
     * Two values are equal only if the FlowValue comparison succeeds and their null-check flags
     * match.
     */
    public boolean equals(FlowValue fv) {
	if (!super.equals(fv)) {
	    return false;
	} else {
	    return equalsNullPointerCheck((FlowLocalValue) fv);
	}
    }

    /**
     * A null argument is treated as an unchecked value, so the result is true only when this value
     * is unchecked too.
     */
    public boolean equalsNullPointerCheck(FlowLocalValue fv) {
	if (fv == null) {
	    return !getNullChecked();
	} else if (fv instanceof FlowLocalValue) {
	    return getNullChecked() == fv.getNullChecked();
	} else {
	    throw new CompilerError("equalsNullPointerCheck(fv) where fv!=FlowLocalValue");
	}
    }

    /**
     * Matching flags leave this value unchanged; differing flags clear it, so a merged value
     * counts as null-checked only when both inputs were.
     */
    public FlowValue merge(FlowValue fv) {
	super.merge(fv);

	if (equalsNullPointerCheck((FlowLocalValue) fv)) {
	    return this;
	} else if (fv.getNullChecked() != getNullChecked()) {
	    setNullChecked(false);
	} else {
	    setNullChecked(true);
	}

	return this;
    }

    /**
     * Copies the type and the null-check flag into a new value.
     */
    public Object clone() {
	return new FlowLocalValue(getType(), nullChecked);
    }


    public boolean getNullChecked() {
	return nullChecked;
    }

    public void setNullChecked(boolean b) {
	nullChecked = b;
    }

    /**
     * A one-character marker for the flag, "+" for checked and "-" for unchecked.
     */
    public String nullPointerCheckToString() {
	if (getNullChecked()) {
	    return "+";
	} else {
	    return "-";
	}
    }


    private boolean nullChecked = false;

}
