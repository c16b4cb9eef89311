package oracle.aurora.ncomp.asm;

import java.util.Vector;

/**
 * This class keeps track of the catch expressions of a try clause.
 * It can be given an Object which describes the type of class to catch.
 *
 * @see oracle.aurora.ncomp.asm.Label
 * @see oracle.aurora.ncomp.asm.Instruction
 */

public final 
class TryData {
    Vector catches;
    Label endLabel;

    public TryData() {
	catches = new Vector();
	endLabel = new Label();
    }

    /**
     * Add a catch clause to the try information
     */

    public CatchData add(Object type) {
	// Catches are kept in the order they are added, and that order is the index getCatch() uses.
	CatchData cd = new CatchData(type);
	catches.addElement(cd);
	return cd;
    }

    /**
     * Get the CatchData for a particular index
     */

    public CatchData getCatch(int i) {
	// An index outside the range of added catches throws ArrayIndexOutOfBoundsException.
	return (CatchData) catches.elementAt(i);
    }

    /**
     * Get the label for the terminating clause
     */

    public Label getEndLabel() {
	return endLabel;
    }
}
