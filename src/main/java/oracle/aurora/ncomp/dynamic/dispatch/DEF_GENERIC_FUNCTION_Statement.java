/*
 * Defines a generic function in statement position. parse reads a source field and expand passes
 * it to DEF_GENERIC_FUNCTION_TopLevel. The class that call returns is finalized against the parser
 * right away. init binds the macro name in the parser's statement map before any parsing can reach
 * it.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.Statement;

/*
 * Handles the generic function definition macro => <statement>
 * The generated class is finalized immediately; the returned
 * statement is empty.
 */
class DEF_GENERIC_FUNCTION_Statement extends ParserExtension {

    Macros macros;

    public DEF_GENERIC_FUNCTION_Statement() {
    }

    public DEF_GENERIC_FUNCTION_Statement(ParserExtension extension) {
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
        DEF_GENERIC_FUNCTION_TopLevel topLevel = 
            new DEF_GENERIC_FUNCTION_TopLevel(this);

        topLevel.expand(spec).finalize(getParser());
        // The macro leaves only an expression statement with a null expression in the tree; its
        // real output is the class finalized above.
        return new ExpressionStatement(0, null);
    }

    public Object parse(Identifier imp) throws IOException, SyntaxError {
        parser.scan();
        return expand(parser.parseSourceField());
    }
}
