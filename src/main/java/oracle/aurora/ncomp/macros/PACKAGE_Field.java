package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;

/**
 * Field macro that gives the following field package access, whatever was declared.
 */
class PACKAGE_Field extends ParserExtension {
    Attributes attributes;

    public PACKAGE_Field() {
    }

    public PACKAGE_Field(ParserExtension prototype) {
        init(prototype);
    }

    public ParserExtension init(String name, Attributes attributes) {
        this.attributes = attributes;
        ParserExtensionMap map
          = attributes.getParser().getFieldMap();
        init(name, map);
        map.bind(name, this);
        return this;
    }

    public Field expand(SourceField f) {
	// Clears the public (1), private (2) and protected (4) bits; the other modifiers stay.
	f.setModifiers(f.getModifiers() & ~(1 | 2 | 4));

        return f;
    }

    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseSourceField());
    }

}
