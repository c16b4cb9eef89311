package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Syntax;

/**
 *
 * ClassInterfaceInfo is a repository of interface methods and their implementations.
 * In general, an interface method may be implemented in different ways by different
 * classes.
 * The information related to a set of interface methods is called method table.
 * A ClassInterfaceInfo object contains a set of method tables and provides
 * methods to enter interface methods, find implementations of them, and generate
 * data structures supporting interface method calls.
 *
 */
public class ClassInterfaceInfo {
    /**
     * a hashtable where keys are class definitions and values are method tables.
     * a method table is a table containing information about interface methods and
     * their implementations.
     *
     * CONSIDER: Think about the notion that a class might require several method tables.
     * CONSIDER: Consider the issue of a new declaration in a subclass that hides
     *		a new superclass declaration.
     */
    private Hashtable bag = new Hashtable(1, 1.01f);

    public Enumeration keys() {
	return bag.keys();
    }

    public Enumeration elements() {
	return bag.elements();
    }


    // Copies into this.bag the method tables of b whose class definition
    // is not yet present here.
    public void add(ClassInterfaceInfo b) {
	// keys() and elements() of one unchanged Hashtable are walked in step, so the nth value
	// belongs to the nth key; bag must not change during the loop.
	Enumeration keys = b.bag.keys();
	Enumeration vals = b.bag.elements();
	while (keys.hasMoreElements()) {
	    ClassDefinition cd = (ClassDefinition) keys.nextElement();
	    MethodTable mt = (MethodTable) vals.nextElement();
	    if (this.bag.get(cd) == null) { // cd is not in this.bag
		// We must add it.
		this.bag.put(cd, new MethodTable(mt));
	    }
	}
    }

    public void add(InstanceMethod[] methods) {
	// An empty array adds nothing, since there is no method to name the defining class.
	if (methods.length == 0) {
	    return;
	}
	MethodTable table = new MethodTable();
	// All methods are filed under the class of the first one; a second call for the same class
	// replaces its earlier table.
	ClassDefinition definingClassDef = methods[0].getMethod().getClassDefinition();
	for (int i = 0;i < methods.length;i++) {
	    table.extend(methods[i]);
	}
	this.bag.put(definingClassDef, table);
    }

    /**
     * Marks the method as implementing an interface method if any table reports that it overrides
     * one of its entries.
     */
    public void map(InstanceMethod method) {
	Enumeration e = this.bag.elements();
	while (e.hasMoreElements()) {
	    MethodTable tab = (MethodTable) e.nextElement();
	    if (tab.override(method.getMethod())) {
		method.knownToImplementInterfaceMethod(true);
	    }
	}
    }

    public void map(InstanceMethod[] methods) {
	for (int i = 0;i < methods.length;i++) {
	    this.map(methods[i]);
	}
    }


    //////////////////////////////////////////////
    // CODE GENERATION METHODS

    /**
     * return the identifier of the function to be called to initialize the interface table
     * of a given class.
     */
    protected Identifier makeInitFuncName(String prefix, ClassDefinition cd) {
	// Example: prefix "p_" and class name "Foo" give JavaName.toC("p_Foo__initItbl").
	return Identifier.lookup(JavaName.toC(prefix+cd.getName().getName()+""+"__initItbl"));
    }



    /**
     * Names come in bag's key order, the same order buildInitializers walks, so the nth name
     * matches the nth initializer.
     */
    public Identifier[] getInitFunctionNames(String prefix) {
	Identifier[] retval = new Identifier[bag.size()];
	Enumeration e = bag.keys();
	int i = 0;
	while (e.hasMoreElements()) {
	    ClassDefinition cd = (ClassDefinition) e.nextElement();
	    retval[i++]=makeInitFuncName(prefix, cd);
	}
	return retval;
    }

    /**
     * One initializer per method table, each named by makeInitFuncName so it matches
     * getInitFunctionNames.
     */
    public Syntax[] buildInitializers(String prefix, Translator trans) {
	Syntax[] retval = new Syntax[bag.size()];
	Enumeration keys = bag.keys();
	Enumeration vals = bag.elements();
	int i = 0;
	while (keys.hasMoreElements()) {
	    ClassDefinition cd = (ClassDefinition) keys.nextElement();
	    MethodTable mt = (MethodTable) vals.nextElement();
	    retval[i++]=mt.buildInitializer(makeInitFuncName(prefix, cd), trans);
	}
	return retval;
    }
}
