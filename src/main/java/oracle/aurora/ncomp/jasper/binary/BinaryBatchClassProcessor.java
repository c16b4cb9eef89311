/*
 * Loads compiled classes into the environment, either one by one from the class names in the
 * configuration or all together from the class files in each named package's folder on the class
 * path. Each declaration that loads to a definition is recorded in a table keyed by that
 * declaration, and the table's values are what getProcessedClasses hands back for processing. To
 * apply a transformer, a named closure is instantiated through the environment; if it implements
 * the matching inspector interface, it is bound to the environment and run on one binary class or
 * binary field. In verbose mode, the environment's class list is printed before and after each
 * load.
 */
package oracle.aurora.ncomp.jasper.binary;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.ncomp.jasper.BatchClassProcessor;
import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javadoc.Configuration;

public
class BinaryBatchClassProcessor extends BatchClassProcessor {
    public BinaryBatchClassProcessor(String[] arguments) {
	// Wraps the raw arguments in a configuration registered under the name
	// "BinaryBatchClassProcessor".
	this(new BinaryBatchClassProcessorConfiguration("BinaryBatchClassProcessor", arguments));
    }
    public BinaryBatchClassProcessor(Configuration config) {
	super(config);
    }

    protected void processTasks() throws Error, Exception {
	super.processTasks();
    }
    /**
     * Starts as null and is created empty on first use; because put replaces, loading the same
     * declaration twice leaves a single entry.
     */
    private Hashtable /* of ClassDeclaration_s to ClassDefinition_s */ binaryClasses = null;
    public void setBinaryClasses(Hashtable value) {
	binaryClasses = value;
    }
    public Hashtable getBinaryClasses() {
	// Passing null to setBinaryClasses makes the next call start a fresh, empty table.
	if (binaryClasses == null) {
	    binaryClasses = computeBinaryClasses();
	}
	return binaryClasses;
    }
    private Hashtable computeBinaryClasses() {
	return new Hashtable();
    }
    protected void parseClassFiles() throws Error, Exception {
	// Each entry is treated as a fully qualified class name, resolved through identifier lookup
	// rather than opened as a path.
	for (Enumeration e = getConfiguration().classes.elements();
	     e.hasMoreElements(); ) {
	    String fileName = (String) e.nextElement();
	    parseClassFile(fileName);
	}
    }
    /**
     * A package stands for the classes whose class files are in its folder on the class path;
     * each is loaded as a class named on the command line is.
     */
    protected void parsePackageFiles() throws Error, Exception {
	for (Enumeration e = getConfiguration().packages.elements(); e.hasMoreElements(); ) {
	    String pkg = (String) e.nextElement();
	    // Collects the ".class" files found in the package's folder across the class path.
	    Vector files = getConfiguration().getClassPath().getFiles(Identifier.lookup(pkg), ".class");
	    if (files.size() == 0) {
		// The error is reported but processing continues; the loop below then runs zero times for
		// this package.
		getConfiguration().error("no class files for package " + pkg);
	    }
	    for (int i = 0; i < files.size(); i++) {
		String name = ((ClassFile) files.elementAt(i)).getName();
		// Keeps the text after the last '/' and drops the ".class" suffix, so "dir/Foo.class" in
		// package p loads "p.Foo"; with no '/' the whole name before the suffix is used.
		name = name.substring(name.lastIndexOf('/') + 1, name.length() - ".class".length());
		parseClassFile(pkg + "." + name);
	    }
	}
    }
    protected void parseClassFile(String fileName) throws Error, Exception {        
        if (getEnv().verbose()) {
	    System.out.println("-- parseClassFiles fileName: " + fileName);
	}
	loadBinaryClass(getEnv().getClassDeclaration(Identifier.lookup(fileName)));
    }
    protected void loadBinaryClass(ClassDeclaration cd) {
	boolean trace = getEnv().verbose();
	if (trace) {
	    traceEnv("before loading " + cd);
	}
	// loadDefinition is the step that reads the class; afterwards the declaration carries its
	// definition, or null if none was found.
	getEnv().loadDefinition(cd);
	ClassDefinition cdef = cd.getClassDefinition();
	if (cdef == null) {
	    // A missing class is reported and skipped without throwing, so it is never recorded or
	    // processed.
	    System.out.println("binary class definition not found: " + cd);
	} else {
	    getBinaryClasses().put(cd, cdef);
	}
	if (trace) {
	    traceEnv("after loading " + cd);
	}
    }
    protected final void traceEnv(String msg) {
	System.out.println("-- getEnv.classes " + msg);
	for (Enumeration e = getEnv().getClasses();
	     e.hasMoreElements();
	     ) {
	    ClassDeclaration cd = (ClassDeclaration) e.nextElement();
	    System.out.println("  " + cd);
	}
    }
    protected Enumeration getProcessedClasses() {
	// Returns the recorded definitions, not the declaration keys, in the table's unspecified
	// order.
	return getBinaryClasses().elements();
    }
    protected void applyClassTransformer(String closureName,
	                                 ClassDefinition cdef) {
	// Printed on every call, even when the definition or the closure does not fit and nothing
	// runs.
	System.out.println("-- applyClassTransformer: ");
	Environment env = getEnv();
	ClassDefinition cdefToInspect = cdef;
	if (cdefToInspect != null) {
	    if (cdefToInspect instanceof BinaryClass) {
		BinaryClass cdefToInspectBinary = (BinaryClass) cdefToInspect;
		// A new inspector instance is created for every class, so inspectors keep no state from
		// one class to the next.
		Object inspector = env.newClosureInstance(closureName);
		if (inspector != null && inspector instanceof BinaryClassInspector) {
		    BinaryClassInspector inspectorBinary = (BinaryClassInspector) inspector;
		    inspectorBinary.init(env).run(cdefToInspectBinary);
		}
	    }
	}
    }
    /**
     * Same scheme as applyClassTransformer, without the trace line: nothing runs unless the field
     * is a BinaryField and the closure is a BinaryFieldInspector.
     */
    protected void applyFieldTransformer(String closureName,
                                         FieldDefinition fdef ) {
	Environment env = getEnv();
	FieldDefinition fdefToInspect = fdef;
	if (fdefToInspect != null) {
	    if (fdefToInspect instanceof BinaryField) {
		BinaryField fdefToInspectBinary = (BinaryField) fdefToInspect;
		Object inspector = env.newClosureInstance(closureName);
		if (inspector != null && inspector instanceof BinaryFieldInspector) {
		    BinaryFieldInspector inspectorBinary = (BinaryFieldInspector) inspector;
		    inspectorBinary.init(env).run(fdefToInspectBinary);
		}
	    }
	}
    }
}
