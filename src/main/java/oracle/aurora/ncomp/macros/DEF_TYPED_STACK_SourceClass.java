/*
 * Source-class macro that takes an element type and a statement and yields the same generated
 * stack class as DEF_TYPED_STACK_PUSH_PREAMBLE_SourceClass. The single-element push parameter is
 * named by Constants.idValueOf, and the statement becomes that push's preamble.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.tree.Statement;

class DEF_TYPED_STACK_SourceClass extends ParserExtension {
    Containers containers;
    
    public DEF_TYPED_STACK_SourceClass() {
    }

    public DEF_TYPED_STACK_SourceClass(ParserExtension old) {
        init(old);
    }

    public ParserExtension init(String extensionName, Containers containers) {
        this.containers = containers;
        ParserExtensionMap map = containers.getParser().getSourceClassMap();
        init(extensionName, map);
        map.bind(extensionName, this);
        return this;
    }

    /**
     * A fresh preamble extension is built from this one through its copy constructor, so it shares
     * this extension's setup without being bound under its own name.
     */
    public SourceClass expand(Type left, Statement push) {
	return new DEF_TYPED_STACK_PUSH_PREAMBLE_SourceClass(this).
	    expand(left, Constants.idValueOf, push);
    }

    public Object parse(Identifier id) throws IOException, SyntaxError {
	parser.scan();
	return expand(parser.parseType(), 
		      parser.parseStatement());
    }
}
