package oracle.aurora.ncomp.java;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The input the parser scans, read a character at a time.  The bytes are UTF-8; a line ends
 * with "\n", "\r" or "\r\n", each read as one '\n'.  getPos() is the position of the character
 * read last: its line in the upper bits (pos >>> 18), its column in the lower ones.
 */

public
class ScannerInputStream extends FilterInputStream {
    public static final int LINESHIFT = 18;

    int line = 1;
    int column = -1;
    int pos;
    boolean newline;
    int pushBack = -2;

    public ScannerInputStream(Environment env, InputStream in) {
	super(in);
    }

    /** The position of the character read last. */
    public int getPos() {
	return pos;
    }

    /** The next character, -1 at the end. */
    public int read() throws IOException {
	int c = readChar();
	if (c == '\r') {
	    pushBack = readChar();
	    if (pushBack == '\n') {
		pushBack = -2;
	    }
	    c = '\n';
	}
	if (newline) {
	    line++;
	    column = 0;
	} else {
	    column++;
	}
	newline = (c == '\n');
	pos = (line << LINESHIFT) | (column & ((1 << LINESHIFT) - 1));
	return c;
    }

    /* One character decoded from UTF-8. */
    private int readChar() throws IOException {
	int c = pushBack;
	if (c != -2) {
	    pushBack = -2;
	    return c;
	}
	c = in.read();
	if (c < 0x80) {
	    return c;
	}
	int more = (c >= 0xF0) ? 3 : (c >= 0xE0) ? 2 : (c >= 0xC0) ? 1 : 0;
	c &= (0x3F >> more);
	for (int i = 0; i < more; i++) {
	    c = (c << 6) | (in.read() & 0x3F);
	}
	return c;
    }
}
