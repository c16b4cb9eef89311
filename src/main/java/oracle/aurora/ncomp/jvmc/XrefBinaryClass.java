/*
 * Interns one XrefBinaryClass per ClassDeclaration in a static Hashtable. Identifier and String
 * lookups resolve through the environment to a declaration and then share the same cache. The
 * constructor passes only the declaration to BinaryClass and null or 0 for everything else.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;

/**
 * A class declaration for a Java class external data type.
 */
public 
class XrefBinaryClass extends BinaryClass {

	/**
	 * Creates the entry on first request; later calls with the same declaration return that
	 * instance, and entries are never removed.
	 */
	public static XrefBinaryClass lookup(ClassDeclaration baseType){
		XrefBinaryClass cname = (XrefBinaryClass)table.get(baseType);
		if (cname == null){
			cname = new XrefBinaryClass(baseType);
			table.put(baseType, cname);
		}
		return cname;
	}
	public static XrefBinaryClass lookup(Identifier name, Environment env){
		return lookup(env.getClassDeclaration(name));
	}
	public static XrefBinaryClass lookup(String name, Environment env){
		return lookup(env.getClassDeclaration(Identifier.lookup(name)));
	}
	public String toString(){
		return "XrefBinaryClass " + super.toString();
	}

	protected XrefBinaryClass(ClassDeclaration c){
		super(null, c, 0, null, null, null);
	}
	protected static Hashtable table = new Hashtable();
}
