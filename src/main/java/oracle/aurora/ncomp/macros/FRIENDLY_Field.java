/*
 * Defines a field macro that rewrites the access modifiers of the field that follows it. It is
 * bound in the field map of the Attributes parser; parse reads a complete field declaration and
 * expand edits its modifier bits.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;

class FRIENDLY_Field extends ParserExtension {
    Attributes attributes;

    public FRIENDLY_Field() {
    }

    public FRIENDLY_Field(ParserExtension prototype) {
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
	// Example: public static (9) becomes 8 after the mask and 12, protected static, after the OR;
	// static, final and other bits are kept.
	int mods = f.getModifiers();
	// Clears the public (1) and private (2) bits and sets protected (4), so the field becomes
	// protected.
	mods &= ~3;
	mods |= 4;
	f.setModifiers(mods);

        // The same SourceField object that was parsed is returned, with its modifiers updated
        // through setModifiers.
        return f;
    }

    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseSourceField());
    }

}
