/*
 * Expands a list of dynamic method definitions into a chain of fields. parse advances the scanner
 * and reads the list, then expand hands each method spec to a new DEFINE_DYNAMIC_METHOD_Field,
 * which returns one anonymous field per spec. The fields are linked through setNextField, and
 * expand returns the head of the chain. init must run before any of this, because it binds the
 * macro name in the parser's field map.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.Statement;

/*
 * Handles (DEFINE_DYNAMIC_METHODS ([<defmethod> ...])
 * Returns a field, the head of a chain of generated fields.
 */
class DEFINE_DYNAMIC_METHODS_Field extends ParserExtension {

    Macros macros;

    public DEFINE_DYNAMIC_METHODS_Field() {
    }

    public DEFINE_DYNAMIC_METHODS_Field(ParserExtension extension) {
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

    public Field expand(DefMethodList list) {

        SourceField methodSpecs[] = list.methodSpecs;

	SourceField first = null;
	FieldDefinition last = null;
	Statement defs[] = new Statement[methodSpecs.length];

        for (int i = 0 ; i < methodSpecs.length ; i++) {
            DEFINE_DYNAMIC_METHOD_Field cons = new 
                DEFINE_DYNAMIC_METHOD_Field(this);
            FieldDefinition def = (SourceField) cons.expand(methodSpecs[i]);
	    // The first field becomes the head of the chain and each later field is appended at the
	    // tail, so the chain keeps the order of the specs. An empty list leaves first null, and
	    // null is what expand returns.
	    if (first == null) {
		first = (SourceField) def;
		last = def;
	    } else {
		last.setNextField(def);
		last = def;
	    }
        }

        return first;
    }

    public Object parse(Identifier imp) throws IOException, SyntaxError {
        parser.scan();
        return expand(DefMethodList.parse(this));
    }
}
