/*
 * Expands one dynamic method definition into a field. parse advances the scanner and reads a
 * source field as the method spec. expand then passes the spec to DefMethodInfo, which generates
 * and finalizes the method's class. The result is a boolean field whose initializer adds a new
 * instance of that class to the generic function.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;

/*
 * Handles (DEFINE_DYNAMIC_METHOD <name> ([<argument-specializer> ...])
 * Returns an anonymous field whose initializer registers the new method.
 */
class DEFINE_DYNAMIC_METHOD_Field extends ParserExtension {
    Macros macros;

    public DEFINE_DYNAMIC_METHOD_Field() {
    }

    public DEFINE_DYNAMIC_METHOD_Field(ParserExtension extension) {
        init(extension);
    }

    public ParserExtension init(String name, Macros macros) {
        this.macros = macros;

        // register the macro for later use.
        ParserExtensionMap map = macros.getParser().getFieldMap();
        init(name, map);
        map.bind(name, this);

        return this;
    }

    public Field expand(SourceField spec) {

        // Only the flag field is returned; the statement form that DefMethodInfo also builds is
        // not used here.
        return new DefMethodInfo(this, spec).flag;
    }

    public Object parse(Identifier imp) throws IOException, SyntaxError {
        parser.scan();
        return expand(parser.parseSourceField());
    }
}
