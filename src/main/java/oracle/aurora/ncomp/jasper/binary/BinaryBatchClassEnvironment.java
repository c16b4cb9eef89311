package oracle.aurora.ncomp.jasper.binary;

import oracle.aurora.ncomp.javac.ExtensibleBatchEnvironment;

//
//A class environment for batch use.

public 
class BinaryBatchClassEnvironment extends ExtensibleBatchEnvironment {
    
    /**
     * Reports no load flags, so loading works with the defaults of the batch environment.
     */
    public int loadFileFlags() {
	return 0;
    }
}
