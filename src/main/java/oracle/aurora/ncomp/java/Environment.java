package oracle.aurora.ncomp.java;

import java.util.Hashtable;

/**
 * The environment code is compiled in.  An environment made on another one (for a source file,
 * for a class being parsed) names its own source and hands every other request to the one it was
 * made on; the outermost environment (a BatchEnvironment) holds the class table, the value table
 * and the error count.  A bare Environment() stands alone with empty tables.
 */

public
class Environment implements Constants {
    Environment env;
    Object source;

    /* used only when there is no outer environment */
    private Hashtable values;
    private Hashtable classes;
    private int nerrors;

    public Environment(Environment env, Object source) {
	this.env = env;
	this.source = source;
    }

    public Environment() {
	this(null, null);
    }

    /** The file or class this environment compiles. */
    public Object getSource() {
	return source;
    }

    public void setSource(Object source) {
	this.source = source;
    }

    public int getFlags() {
	return (env != null) ? env.getFlags() : 0;
    }

    public boolean verbose() {
	return (getFlags() & F_VERBOSE) != 0;
    }

    public boolean warnings() {
	return (getFlags() & F_WARNINGS) != 0;
    }

    /**
     * The declaration of a class name; there is one per name.
     */
    public ClassDeclaration getClassDeclaration(Identifier nm) {
	if (env != null) {
	    return env.getClassDeclaration(nm);
	}
	if (classes == null) {
	    classes = new Hashtable();
	}
	ClassDeclaration c = (ClassDeclaration)classes.get(nm);
	if (c == null) {
	    classes.put(nm, c = new ClassDeclaration(nm));
	}
	return c;
    }

    public ClassDefinition getClassDefinition(Identifier nm) throws ClassNotFound {
	return getClassDeclaration(nm).getClassDefinition(this);
    }

    /** Is a class of this name defined, or can it be loaded? */
    public boolean classExists(Identifier nm) {
	return (env != null) ? env.classExists(nm) : getClassDeclaration(nm).isDefined();
    }

    /** Find the definition of a declared class; nothing is found here. */
    public void loadDefinition(ClassDeclaration c) {
	if (env != null) {
	    env.loadDefinition(c);
	}
    }

    public Object getValue(Object key) {
	if (env != null) {
	    return env.getValue(key);
	}
	return (values == null) ? null : values.get(key);
    }

    public void setValue(Object key, Object value) {
	if (env != null) {
	    env.setValue(key, value);
	} else {
	    if (values == null) {
		values = new Hashtable();
	    }
	    values.put(key, value);
	}
    }

    /**
     * A new instance of the named class, made with its no-argument constructor; null when the
     * class can't be found or made.
     */
    public Object newClosureInstance(String className) {
	try {
	    return Class.forName(className).getDeclaredConstructor().newInstance();
	} catch (Exception e) {
	    if (verbose()) {
		output("can't make an instance of " + className + ": " + e);
	    }
	    return null;
	}
    }

    /**
     * Report an error at a position (the line is where >>> 18) of a source; err is the key of
     * the message, the arguments fill its %s places.
     */
    public void error(Object source, int where, String err, Object arg1, Object arg2, Object arg3) {
	if (env != null) {
	    env.error(source, where, err, arg1, arg2, arg3);
	} else {
	    nerrors++;
	    output(source + ":" + (where >>> 18) + ": " + err
		   + (arg1 == null ? "" : " " + arg1) + (arg2 == null ? "" : " " + arg2)
		   + (arg3 == null ? "" : " " + arg3));
	}
    }

    public void error(int where, String err, Object arg1, Object arg2, Object arg3) {
	error(getErrorSource(), where, err, arg1, arg2, arg3);
    }

    public void error(int where, String err, Object arg1, Object arg2) {
	error(where, err, arg1, arg2, null);
    }

    public void error(int where, String err, Object arg1) {
	error(where, err, arg1, null, null);
    }

    public void error(int where, String err) {
	error(where, err, null, null, null);
    }

    /* The nearest source that is a file rather than a class being parsed. */
    private Object getErrorSource() {
	for (Environment e = this; e != null; e = e.env) {
	    if (e.source != null && !(e.source instanceof ClassDefinition)) {
		return e.source;
	    }
	}
	return source;
    }

    public int getNumberOfErrors() {
	return (env != null) ? env.getNumberOfErrors() : nerrors;
    }

    /** Print a message for the user. */
    public void output(String msg) {
	if (env != null) {
	    env.output(msg);
	} else {
	    System.out.println(msg);
	}
    }
}
