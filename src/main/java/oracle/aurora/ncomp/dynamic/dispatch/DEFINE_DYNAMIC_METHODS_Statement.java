/*
 * Expands a list of dynamic method definitions into one compound statement. parse advances the
 * scanner and reads the list, then expand turns each spec into a registration statement through
 * its own DEFINE_DYNAMIC_METHOD_Statement. init binds the macro name in the parser's statement
 * map, and it must be called first.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Statement;

/*
 * Handles (DEFINE_DYNAMIC_METHODS ([<defmethod> ...])
 * Returns a statement.
 */
class DEFINE_DYNAMIC_METHODS_Statement extends ParserExtension {

    Macros macros;

    public DEFINE_DYNAMIC_METHODS_Statement() {
    }

    public DEFINE_DYNAMIC_METHODS_Statement(ParserExtension extension) {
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

    public Statement expand(DefMethodList list) {

        SourceField methodSpecs[] = list.methodSpecs;
        Statement standalones[] = new Statement[methodSpecs.length];

        // A fresh expander is built from this extension for each spec, so no state from one spec
        // carries over to the next.
        for (int i = 0 ; i < methodSpecs.length ; i++) {
            DEFINE_DYNAMIC_METHOD_Statement cons = new 
                DEFINE_DYNAMIC_METHOD_Statement(this);
            standalones[i] = cons.expand(methodSpecs[i]);
        }

        // The statements are wrapped in spec order inside a single compound statement, and that
        // block is what replaces the macro.
        return new CompoundStatement(0,
            new StatementStack(1)
                .push(standalones)
                    .toArray());
    }

    public Object parse(Identifier imp) throws IOException, SyntaxError {
        parser.scan();
        return expand(DefMethodList.parse(this));
    }
}
