package oracle.aurora.ncomp.asm;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used for data for a switch instruction.
 *
 * @see oracle.aurora.ncomp.asm.Label
 * @see oracle.aurora.ncomp.asm.Instruction
 */

public final 
class SwitchData {
    /**
     * minValue and maxValue are only meaningful once add() has been called at least once; for an
     * empty table both stay 0.
     */
    int minValue;
    int maxValue;

    /**
     * A label to use if no value in the table of values is suitable.
     */
    Label defaultLabel;

    /**
     * A hash table of values -> labels
     */
    Hashtable tab;

    /**
     * Create the data
     */
    public SwitchData() {
	defaultLabel	= new Label();
	tab		= new Hashtable();
    }
    
    /**
     * Get the label for an indexed value.
     */
    public Label get(int val) {
	return (Label)tab.get(new Integer(val));
    }	

    /**
     * Get the label for an indexed value.
     */
    public Label get(Integer val) {
	return (Label)tab.get(val);
    }	

    /**
     * Insert a value/label pair into the table.
     */
    public void add(int val, Label lb) {
	// The first add() sets both bounds to val, and later adds only widen them. For example, adding
	// 5, then 2, then 9 gives the range 2 to 9.
	if (tab.size() == 0) {
	    minValue = maxValue = val;	// intialize bounds
	} else {
	    if (val < minValue) {
		minValue = val;
	    }
	    if (val > maxValue) {
		maxValue = val;
	    }
	}
	// Adding a value a second time replaces its label, but the bounds do not change.
	tab.put(new Integer(val), lb);
    }

    /**
     * Get the default label to use if no value in the table matches. 
     */
    public Label getDefaultLabel() {
	return defaultLabel;
    }

    /**
     * Returns an enumerated list of values such that they are sorted
     * in ascending order.
     */
    public synchronized Enumeration sortedKeys() {
	// The keys are copied when this is called, so later add() calls are not reflected in the
	// returned enumeration.
	return new SwitchDataEnumeration(tab);
    }
}
