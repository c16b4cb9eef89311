package oracle.aurora.ncomp.javac;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;

/**
 * The outermost environment of a compilation: the flags, the table of class declarations, the
 * table of values, and error reporting.  Errors print as "file:line: message", the message taken
 * from ErrorMessages with its %s places filled in.
 */

public
class BatchEnvironment extends Environment {
    public int flags;
    PrintStream out = System.out;
    Hashtable classes = new Hashtable();
    Hashtable values = new Hashtable();
    ErrorMessages messages = new ErrorMessages();
    int nerrors;

    public BatchEnvironment() {
	messages.load();
    }

    public int getFlags() {
	return flags;
    }

    public ClassDeclaration getClassDeclaration(Identifier nm) {
	ClassDeclaration c = (ClassDeclaration)classes.get(nm);
	if (c == null) {
	    classes.put(nm, c = new ClassDeclaration(nm));
	}
	return c;
    }

    public Enumeration getClasses() {
	return classes.elements();
    }

    /**
     * A class exists when it has been defined here, or when the running Java VM can load it.
     */
    public boolean classExists(Identifier nm) {
	ClassDeclaration c = (ClassDeclaration)classes.get(nm);
	if (c != null && c.isDefined()) {
	    return true;
	}
	try {
	    Class.forName(nm.toString(), false, getClass().getClassLoader());
	    return true;
	} catch (ClassNotFoundException e) {
	    return false;
	} catch (LinkageError e) {
	    return false;
	}
    }

    public void loadDefinition(ClassDeclaration c) {
    }

    public Object getValue(Object key) {
	return values.get(key);
    }

    public void setValue(Object key, Object value) {
	values.put(key, value);
    }

    /**
     * Parse a source file with the parser getParser gives for it.
     */
    public void parseFile(ClassFile file) throws FileNotFoundException {
	if (verbose()) {
	    output("[parsing " + file.getPath() + "]");
	}
	try {
	    getParser(file, file.getInputStream()).parseFile();
	} catch (FileNotFoundException e) {
	    throw e;
	} catch (IOException e) {
	    error(file, 0, "io.exception", file, null, null);
	}
    }

    /** The parser for a source file. */
    protected BatchParser getParser(ClassFile file, InputStream in) throws IOException {
	BatchParser p = new PlainBatchParser();
	p.initialize(new Environment(this, file), in);
	return p;
    }

    public void error(Object source, int where, String err, Object arg1, Object arg2, Object arg3) {
	nerrors++;
	String msg = messages.getProperty("javac.err." + err, err);
	Object args[] = { arg1, arg2, arg3 };
	StringBuffer s = new StringBuffer();
	int a = 0;
	for (int i = 0; i < msg.length(); i++) {
	    if (msg.startsWith("%s", i) && a < args.length) {
		s.append(args[a++]);
		i++;
	    } else {
		s.append(msg.charAt(i));
	    }
	}
	output(((source == null) ? "" : source + ":" + (where >>> 18) + ": ") + s);
    }

    public int getNumberOfErrors() {
	return nerrors;
    }

    public void output(String msg) {
	out.println(msg);
    }
}
