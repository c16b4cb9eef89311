package oracle.aurora.ncomp.jvmc;

import java.io.Reader;
import java.io.StreamTokenizer;

class ClassNameStreamTokenizer extends StreamTokenizer {
    public ClassNameStreamTokenizer(Reader r) {
	super(r);
	// '/' is a word character so that a name like
	// 'java/lang/Object' is read as a single token.
	wordChars('/','/');
	// '_' and '$' may occur in Java names, so they must not end a token.
	wordChars('_','_');
	wordChars('$','$');
    }
}
