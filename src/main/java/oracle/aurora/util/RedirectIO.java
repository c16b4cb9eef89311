/*
 * A PrivilegedAction that, when run, installs the two streams given at construction as System.out
 * and System.err, in that order, and returns null.
 */
package oracle.aurora.util;

import java.io.PrintStream;
import java.security.PrivilegedAction;

public class RedirectIO implements PrivilegedAction {

    public RedirectIO(PrintStream out, PrintStream err) {
	this.out = out;
	this.err = err;
    }
    public Object run() {
	System.setOut(out);
	System.setErr(err);
	return null;
    }
    
    private final PrintStream out;
    private final PrintStream err;
}
