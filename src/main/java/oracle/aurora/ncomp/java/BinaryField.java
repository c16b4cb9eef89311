package oracle.aurora.ncomp.java;

import java.util.Hashtable;

/**
 * A member of a class read from a class file, with its attributes as raw bytes by name.
 */

public
class BinaryField extends FieldDefinition {
    Hashtable attributes;

    public BinaryField(BinaryClass clazz, int modifiers, Type type, Identifier name,
		       ClassDeclaration exp[], Hashtable attributes) {
	super(0, clazz, modifiers, type, name, exp, null);
	this.attributes = attributes;
    }

    /** The bytes of the attribute of that name (the Code of a method), or null. */
    public byte[] getAttribute(Identifier name) {
	return (byte[])attributes.get(name);
    }

    /** Drop the attributes, to free their bytes. */
    public void deleteAttributes() {
	attributes.clear();
    }
}
