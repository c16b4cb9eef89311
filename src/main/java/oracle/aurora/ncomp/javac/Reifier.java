/*
 * Extension that skips its key token and returns the fixed value given to its constructor,
 * whatever follows.
 */
package oracle.aurora.ncomp.javac;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;

class Reifier extends ParserExtension {

    private Object value;

    public Reifier(String id, ParserExtensionMap map, Object value) {
	init(id, map);
	this.value = value;
    }

    public Object parse(Identifier fromToken) throws SyntaxError, IOException {

	parser.scan();

	return value;
    }
}
