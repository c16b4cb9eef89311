/*
 * Expands one dynamic method definition into a statement. parse advances the scanner and reads a
 * source field as the spec. expand gives the spec to DefMethodInfo, which generates and finalizes
 * the method's class and builds an expression statement. That statement calls add on the generic
 * function with a new instance of the class.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.Statement;

/*
 * Handles (DEFINE_DYNAMIC_METHOD <name> ([<argument-specializer> ...])
 * Returns a statement which when evaluated defines the new method.
 */
class DEFINE_DYNAMIC_METHOD_Statement extends ParserExtension {
    Macros macros;

    public DEFINE_DYNAMIC_METHOD_Statement() {
    }

    public DEFINE_DYNAMIC_METHOD_Statement(ParserExtension extension) {
        init(extension);
    }

    public ParserExtension init(String name, Macros macros) {
        this.macros = macros;

        // register the macro for later use.
        ParserExtensionMap map = macros.getParser().getStatementMap();
        init(name, map);
        map.bind(name, this);

        return this;
    }

    public Statement expand(SourceField spec) {
	// Only the statement is kept; the boolean field that DefMethodInfo also builds is not used
	// here.
	return new DefMethodInfo(this, spec).initializer;
    }

    public Object parse(Identifier imp) throws IOException, SyntaxError {
        parser.scan();
        return expand(parser.parseSourceField());
    }
}
