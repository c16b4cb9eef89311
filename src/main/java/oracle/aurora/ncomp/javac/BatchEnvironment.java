package oracle.aurora.ncomp.javac;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.ClassPath;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;

/**
 * The outermost environment of a compilation: the flags, the class path, the table of class
 * declarations, the table of values, and error reporting.  Errors print as "file:line: message",
 * the message taken from ErrorMessages with its %s places filled in.  A class that is declared
 * but not defined is loaded from its class or source file on the class path (by default
 * java.class.path).
 */

public
class BatchEnvironment extends Environment {
    public int flags;
    PrintStream out = System.out;
    Hashtable classes = new Hashtable();
    Hashtable values = new Hashtable();
    ErrorMessages messages = new ErrorMessages();
    int nerrors;
    ClassPath path;

    public BatchEnvironment() {
	messages.load();
    }

    public BatchEnvironment init(ClassPath path) {
	this.path = path;
	return this;
    }

    public BatchEnvironment init(PrintStream out, ClassPath path) {
	this.out = out;
	return init(path);
    }

    public ClassPath getClassPath() {
	if (path == null) {
	    path = new ClassPath(System.getProperty("java.class.path"));
	}
	return path;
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
     * A class exists when it has been defined here, when its class or source file is on the class
     * path, or when the running Java VM can load it.
     */
    public boolean classExists(Identifier nm) {
	ClassDeclaration c = (ClassDeclaration)classes.get(nm);
	if (c != null && c.isDefined()) {
	    return true;
	}
	if (getClassPath().getClassFile(nm, ".class") != null
	    || getClassPath().getClassFile(nm, ".java") != null) {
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

    /**
     * Define a declared class from the class path: its source file is parsed when there is no
     * class file or when sourceInvalidatesBinary says so, else its class file is read.
     */
    public void loadDefinition(ClassDeclaration c) {
	if (c.isDefined()) {
	    return;
	}
	ClassFile binary = getClassPath().getClassFile(c.getName(), ".class");
	ClassFile source = getClassPath().getClassFile(c.getName(), ".java");
	if (source != null && (binary == null || sourceInvalidatesBinary(source, binary))) {
	    try {
		parseFile(source);
	    } catch (FileNotFoundException e) {
		error(source, 0, "cant.read", source, null, null);
	    }
	} else if (binary != null) {
	    if (verbose()) {
		output("[loading " + binary.getPath() + "]");
	    }
	    try {
		InputStream in = binary.getInputStream();
		try {
		    BinaryClass bc = loadBinaryClass(new Environment(this, binary), in);
		    bc.getClassDeclaration().setDefinition(bc, CS_BINARY);
		} finally {
		    in.close();
		}
	    } catch (IOException e) {
		error(binary, 0, "class.format", binary, e.getMessage(), null);
	    }
	}
    }

    /** Read a class file: BinaryClass.load with the loadFileFlags. */
    protected BinaryClass loadBinaryClass(Environment env, InputStream in) throws IOException {
	return BinaryClass.load(env, in, loadFileFlags());
    }

    /** The flags for reading class files (BinaryClass.ATT_CODE...). */
    public int loadFileFlags() {
	return 0;
    }

    /** Is the source of a class to be parsed rather than its class file read? When newer. */
    protected boolean sourceInvalidatesBinary(ClassFile source, ClassFile binary) {
	return source.lastModified() > binary.lastModified();
    }

    /** A value not set in the run is the system property of its name (java -DOBJ_EXT=o). */
    public Object getValue(Object key) {
	Object value = values.get(key);
	return (value == null && key instanceof String) ? System.getProperty((String)key) : value;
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
	    InputStream in = file.getInputStream();
	    try {
		getParser(file, in).parseFile();
	    } finally {
		in.close();
	    }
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
	// a source that is a stream (the line an evaluator reads) has no name to show
	output(((source == null || source instanceof InputStream) ? ""
		: source + ":" + (where >>> 18) + ": ") + s);
    }

    public int getNumberOfErrors() {
	return nerrors;
    }

    public void output(String msg) {
	out.println(msg);
    }
}
