package oracle.aurora.ncomp.java;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.tools.ToolException;

/**
 * The definition of a class read from a class file: its declaration, modifiers, super class,
 * interfaces and members (BinaryFields), its constant pool and its attributes as raw bytes.
 */

public
class BinaryClass extends ClassDefinition {
    /** A load flag: keep the Code attributes of the methods. */
    public static final int ATT_CODE = 1;

    BinaryConstantPool cpool;
    Hashtable attributes = new Hashtable();
    Vector dependencies;

    public BinaryClass(Object source, ClassDeclaration declaration, int modifiers,
		       ClassDeclaration superClass, ClassDeclaration interfaces[],
		       Vector dependencies) {
	super(source, 0, declaration, modifiers, superClass, interfaces);
	this.dependencies = (dependencies == null) ? new Vector() : dependencies;
    }

    /**
     * Read a class file; its classes are declared in env, which also names the source.  The
     * Code attributes of the methods are kept when flags has ATT_CODE, all other attributes
     * always.
     */
    public static BinaryClass load(Environment env, InputStream in, int flags) throws IOException {
	Raw.Class raw;
	BinaryConstantPool cpool;
	try {
	    raw = new Raw.Class(in);
	    cpool = new BinaryConstantPool(raw);
	} catch (ToolException e) {
	    throw new IOException(e.getMessage());
	}
	ClassDeclaration interfaces[] = new ClassDeclaration[raw.interfaceCount];
	for (int i = 0; i < interfaces.length; i++) {
	    interfaces[i] = cpool.getDeclaration(env, raw.interfaces[i]);
	}
	BinaryClass c = new BinaryClass(env.getSource(), cpool.getDeclaration(env, raw.thisClass),
					raw.accessFlags & ~Raw.JavaConstants.ACC_SUPER,
					(raw.superClass == 0) ? null : cpool.getDeclaration(env, raw.superClass),
					interfaces, cpool.getDependencies(env));
	c.cpool = cpool;
	c.attributes = attributes(cpool, raw.attributes, -1);
	for (int i = 0; i < raw.fieldCount; i++) {
	    c.addMember(member(env, c, raw.fields[i], raw.fields[i].accessFlags, flags));
	}
	for (int i = 0; i < raw.methodCount; i++) {
	    // the bridge and varargs flags share their bits with volatile and transient
	    c.addMember(member(env, c, raw.methods[i],
			       raw.methods[i].accessFlags & ~(M_VOLATILE | M_TRANSIENT), flags));
	}
	return c;
    }

    private static BinaryField member(Environment env, BinaryClass c, Raw.Member m,
				      int modifiers, int flags) throws IOException {
	Hashtable atts = attributes(c.cpool, m.attributes, flags);
	byte exceptions[] = (byte[])atts.get(idExceptions);
	ClassDeclaration exp[] = new ClassDeclaration[0];
	if (exceptions != null) {
	    DataInputStream d = new DataInputStream(new ByteArrayInputStream(exceptions));
	    exp = new ClassDeclaration[d.readUnsignedShort()];
	    for (int i = 0; i < exp.length; i++) {
		exp[i] = c.cpool.getDeclaration(env, d.readUnsignedShort());
	    }
	}
	return new BinaryField(c, modifiers, Type.tType(c.cpool.getString(m.descriptorIndex)),
			       Identifier.lookup(c.cpool.getString(m.nameIndex)), exp, atts);
    }

    /* The attributes by name; Code only when flags has ATT_CODE. */
    private static Hashtable attributes(BinaryConstantPool cpool, Raw.Attribute a[], int flags) {
	Hashtable atts = new Hashtable();
	for (int i = 0; i < a.length; i++) {
	    Identifier name = Identifier.lookup(cpool.getString(a[i].nameIndex));
	    if (name != idCode || (flags & ATT_CODE) != 0) {
		atts.put(name, a[i].info);
	    }
	}
	return atts;
    }

    private static final Identifier idExceptions = Identifier.lookup("Exceptions");

    /** The constant pool; null for a class that wasn't read from a class file. */
    public BinaryConstantPool getConstants() {
	return cpool;
    }

    /** The bytes of the class attribute of that name, or null. */
    public byte[] getAttribute(Identifier name) {
	return (byte[])attributes.get(name);
    }

    /** The declarations of the classes that the constant pool names. */
    public Enumeration getDependencies() {
	return dependencies.elements();
    }
}
