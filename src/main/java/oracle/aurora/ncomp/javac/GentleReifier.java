package oracle.aurora.ncomp.javac;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;

// A GentleReifier is a convenience parser extension.
// Usage is similar to ParserExtension, with the exception
// that it takes an additional argument: a value to
// return as the result of parsing. That value is then returned by
// the parse method.

class GentleReifier extends ParserExtension {
    private Object value;

    public GentleReifier(String name, ParserExtensionMap parserextmap,
			 Object value) {
	super();
	(this).init(name, parserextmap);
	this.value = value;
    }

    public Object parse(Identifier startkeyword)
	throws SyntaxError, IOException {
	return value;
    }
}
