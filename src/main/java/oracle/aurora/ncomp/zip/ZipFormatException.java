/*
 * Signals a zip structure this package cannot read or does not support.
 */
package oracle.aurora.ncomp.zip;

import java.io.IOException;

public
class ZipFormatException extends IOException {
    public ZipFormatException() {
	super();
    }

    public ZipFormatException(String s) {
	super(s);
    }
}
