package oracle.aurora.ncomp.java;

import java.util.Vector;

import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.tools.ToolException;

/**
 * The constant pool of a class read from a class file (util.classfile's Raw and Dig), with the
 * constants turned into the front end's objects on request.
 */

public
class BinaryConstantPool implements Raw.JavaConstants {
    Raw.Class raw;
    Dig.ConstantPool pool;

    BinaryConstantPool(Raw.Class raw) throws ToolException {
	this.raw = raw;
	this.pool = new Dig(raw).getClazz().getConstants();
    }

    /** The number of slots, slot 0 included. */
    public int size() {
	return pool.size();
    }

    /** The tag of a constant (CONSTANT_Class is 7...); 0 for an unused slot. */
    public int getConstantType(int n) {
	return pool.getConstantType(n);
    }

    /**
     * A constant as an int: the value of an Integer (the int value of the other numbers); for a
     * Class or String the index of the Utf8 holding its text, for a Utf8 its own index; for a
     * reference or a NameAndType its two indices, the first in the high 16 bits.
     */
    public int getInteger(int n) {
	Object info = (getConstantType(n) == 0) ? null : raw.constantPool[n].info;
	if (info instanceof Raw.Pair) {
	    return (((Raw.Pair)info).first << 16) | ((Raw.Pair)info).second;
	}
	if (info instanceof String) {
	    return n;
	}
	return (info instanceof Number) ? ((Number)info).intValue() : 0;
    }

    /** The text of a Utf8, or of the Utf8 that a Class or String names; else null. */
    public String getString(int n) {
	switch (getConstantType(n)) {
	  case CONSTANT_Utf8:
	    return (String)raw.constantPool[n].info;
	  case CONSTANT_Class:
	  case CONSTANT_String:
	    return getString(getInteger(n));
	}
	return null;
    }

    /** The declaration of the class a Class constant names. */
    public ClassDeclaration getDeclaration(Environment env, int n) {
	return env.getClassDeclaration(Identifier.lookup(pool.getClass(n).replace('/', '.')));
    }

    /**
     * A constant as the front end knows it: the text of a Utf8 or String, the number of a
     * numeric constant, the declaration of a Class, the member (found in the class, its super
     * classes and interfaces, loaded through env) of a field or method reference; null for the
     * others and for a member that can't be found.
     */
    public Object getConstant(int n, Environment env) {
	switch (getConstantType(n)) {
	  case CONSTANT_Utf8:
	  case CONSTANT_String:
	    return getString(n);
	  case CONSTANT_Integer:
	  case CONSTANT_Float:
	  case CONSTANT_Long:
	  case CONSTANT_Double:
	    return raw.constantPool[n].info;
	  case CONSTANT_Class:
	    return getDeclaration(env, n);
	  case CONSTANT_Fieldref:
	  case CONSTANT_Methodref:
	  case CONSTANT_InterfaceMethodref:
	    return findMember(env, getDeclaration(env, pool.getFirst(n)),
			      Identifier.lookup(pool.getNameOfRef(n)),
			      Type.tType(pool.getDescriptorOfRef(n)));
	}
	return null;
    }

    /* The member of that name and type of a class or of its super classes and interfaces. */
    static FieldDefinition findMember(Environment env, ClassDeclaration c, Identifier name, Type type) {
	ClassDefinition def;
	try {
	    def = c.getClassDefinition(env);
	} catch (ClassNotFound e) {
	    return null;
	}
	for (FieldDefinition f = def.getFirstMatch(name); f != null; f = f.getNextMatch()) {
	    if (f.getType() == type) {
		return f;
	    }
	}
	FieldDefinition f = (def.getSuperClass() == null) ? null
	    : findMember(env, def.getSuperClass(), name, type);
	ClassDeclaration interfaces[] = def.getInterfaces();
	for (int i = 0; f == null && i < interfaces.length; i++) {
	    f = findMember(env, interfaces[i], name, type);
	}
	return f;
    }

    /** The index of the Class constant naming the class, or -1 when there is none. */
    public int indexObject(ClassDeclaration c, Environment env) {
	for (int n = 1; n < size(); n++) {
	    if (getConstantType(n) == CONSTANT_Class && getDeclaration(env, n) == c) {
		return n;
	    }
	}
	return -1;
    }

    /**
     * The declarations of the classes the Class constants name, the element class for an array
     * of objects, except the class itself.
     */
    Vector getDependencies(Environment env) {
	Vector deps = new Vector();
	for (int n = 1; n < size(); n++) {
	    String name = pool.getClass(n);
	    if (name == null || n == raw.thisClass) {
		continue;
	    }
	    if (name.startsWith("[")) {
		name = name.substring(name.lastIndexOf('[') + 1);
		if (!name.startsWith("L")) {
		    continue;		// an array of a primitive type
		}
		name = name.substring(1, name.length() - 1);
	    }
	    ClassDeclaration c = env.getClassDeclaration(Identifier.lookup(name.replace('/', '.')));
	    if (!deps.contains(c)) {
		deps.addElement(c);
	    }
	}
	return deps;
    }
}
