package oracle.aurora.ncomp.java;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * The import declarations of a compilation unit: single classes and whole packages.  Resolving a
 * short class name looks first at the imported classes, then in the unit's own package, then in
 * java.lang and the imported packages.
 */

public
class Imports implements Constants {
    /* short name -> imported class name */
    Hashtable classes = new Hashtable();
    /* imported class names in the order given */
    Vector classNames = new Vector();
    /* imported packages in the order given */
    Vector packages = new Vector();

    public Imports() {
    }

    public void addClass(Identifier nm) throws AmbiguousClass {
	Identifier other = (Identifier)classes.get(nm.getName());
	if (other != null && other != nm) {
	    throw new AmbiguousClass(other, nm);
	}
	if (other == null) {
	    classes.put(nm.getName(), nm);
	    classNames.addElement(nm);
	}
    }

    public void addPackage(Identifier pkg) {
	if (!packages.contains(pkg)) {
	    packages.addElement(pkg);
	}
    }

    /** A class name as written in the unnamed package. */
    public Identifier resolve(Environment env, Identifier nm) throws ClassNotFound, AmbiguousClass {
	return resolve(env, nm, null);
    }

    /**
     * The full name of a class name as written in package pkg (null: the unnamed package): a
     * qualified name stands as it is, a short one is looked up among the imported classes, then
     * in pkg, then in java.lang and the imported packages.
     */
    public Identifier resolve(Environment env, Identifier nm, Identifier pkg) throws ClassNotFound, AmbiguousClass {
	if (nm.isQualified()) {
	    return nm;
	}
	Identifier id = (Identifier)classes.get(nm);
	if (id != null) {
	    return id;
	}
	id = Identifier.lookup(pkg, nm);
	if (env.classExists(id)) {
	    return id;
	}
	Identifier found = null;
	Vector pkgs = (Vector)packages.clone();
	pkgs.insertElementAt(Identifier.lookup("java.lang"), 0);
	for (Enumeration e = pkgs.elements(); e.hasMoreElements(); ) {
	    Identifier candidate = Identifier.lookup((Identifier)e.nextElement(), nm);
	    if (found != candidate && env.classExists(candidate)) {
		if (found != null) {
		    throw new AmbiguousClass(found, candidate);
		}
		found = candidate;
	    }
	}
	if (found == null) {
	    throw new ClassNotFound(nm);
	}
	return found;
    }

    /** One import declaration per line. */
    public void print(SourcePrintStream out) {
	for (Enumeration e = classNames.elements(); e.hasMoreElements(); ) {
	    out.print("import " + e.nextElement() + ";");
	    out.indent();
	}
	for (Enumeration e = packages.elements(); e.hasMoreElements(); ) {
	    out.print("import " + e.nextElement() + ".*;");
	    out.indent();
	}
    }
}
