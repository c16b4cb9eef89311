package oracle.aurora.ncomp.java;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The input the parser scans, read a character at a time.
 */

public
class ScannerInputStream extends FilterInputStream {
    Environment env;

    public ScannerInputStream(Environment env, InputStream in) {
	super(in);
	this.env = env;
    }
}
