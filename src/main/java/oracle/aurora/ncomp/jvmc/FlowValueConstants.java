package oracle.aurora.ncomp.jvmc;

/*
    Flow value attributes
*/

interface FlowValueConstants {
	/**
	 * fvNewObject and fvEmpty are negative so they can never be mistaken for a local index.
	 */
	int fvNotApplicable = -1;
    int fvNeedNullCheck = 1;
    int fvNullChecked = 2; 
    int fvNewObject = -8;        // constructor object
    int fvEmpty     = -9;        // null output state
}
