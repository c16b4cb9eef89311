/*
 * Splits character input into tokens: lexan reads from a pushback reader, skips comments that run
 * from ';' to the platform line separator, and returns a code for a parenthesis, an identifier or
 * end of input. The thunk decides which characters belong to identifiers. The identifier text
 * stays in buf only until the next lexan call, so ident must be called right after lexan returns
 * tt_ident.
 */
package oracle.aurora.util;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Arrays;

class SLexer {

    PushbackReader reader;
    char[] buf;
    int bufSize;
    ConsLexThunk thunk;
    static final int maxBufSize = 512;

    SLexer(Reader r, ConsLexThunk thunk) {
	this.reader = new PushbackReader(r, maxBufSize);
	this.buf = new char[maxBufSize];
	this.bufSize = 0;
	this.thunk = thunk;
    }
    String ident() {     // Only after tt_ident
	return new String(buf, 0, bufSize);
    }
    /**
     * Return the next token code
     */
    int lexan() throws IOException {
	int t;
	// Any character that is not ';', an identifier character or a parenthesis, whitespace for
	// example, is skipped without producing a token.
	while((t = reader.read()) != -1) {
	    if (t == ';') {
		skipThroughComment();
		continue;
	    }
	    else if (thunk.isIdent((char) t)) {
		scanIdent((char)t);
		return tt_ident;
	    }
	    else if (t == '(') {
		return tt_leftParen;
	    }
	    else if (t == ')') {
		return tt_rightParen;
	    }
	}
	return tt_eof;
    }
    /**
     * Skip input up to and including the next line terminator, or to end of input
     */
    void skipThroughComment() throws IOException {
	for(;;) {
	    int i;
	    for (i = 0; i < lineTerminator.length; ++i) {
		buf[i] = (char)reader.read();
		if (buf[i] == (char)-1) {
		    return;
		}
		else if (buf[i] != lineTerminator[i]) {
		    // On a mismatch the characters read after the first one go back onto the reader, so
		    // matching restarts one character later; with terminator "\r\n" and input "\r\r\n",
		    // the second '\r' is pushed back and then matches.
		    reader.unread(buf, 1, i);
		    break;
		}
	    }
	    if (i >= lineTerminator.length) {
		return;
	    }
	}
    }
    private static boolean isIdent(char t) {
	return t >= 'a' && t <= 'z' || t >= 'A' && t <= 'Z'
	    || t >= '0' && t <= '9' || t == '_';
    }

    void scanIdent(char first) throws IOException {
	bufSize = 1;
	buf[0] = first;
	int t = 0;
	// buf grows as needed to hold long identifiers.
	while (thunk.isIdent((char)(t = reader.read()))) {
	    if (bufSize == buf.length) {
		buf = Arrays.copyOf(buf, buf.length * 2);
	    }
	    buf[bufSize++] = (char)t;
	}
	// Pushes back the character that ended the identifier, so the next lexan call sees it.
	reader.unread(t);
    }

    static char[] lineTerminator
	= System.getProperties().getProperty("line.separator").toCharArray();

    static final int tt_eof = 0;
    static final int tt_leftParen = 1; 
    static final int tt_ident = 2; 
    static final int tt_rightParen = 3; 
}
