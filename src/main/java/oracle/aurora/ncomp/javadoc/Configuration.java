package oracle.aurora.ncomp.javadoc;

import java.io.File;
import java.util.Vector;

import oracle.aurora.ncomp.java.ClassPath;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.ExtensibleBatchEnvironment;

/**
 * The command line of a documentation-style program: options first (-classpath, -d, -verbose
 * and what a subclass adds in parseCommandLineOption), then class and package names.  The
 * command line is parsed once, by Driver.run or by the first getClasses, getClassPath or
 * getDestDir, after the subclass's fields are set up.  It also holds the environment and the
 * documentation generator of the run.
 */

public
class Configuration {
    String program;
    String argv[];
    boolean parsed;
    int nerrors;
    int reported;
    String classPathString;
    ClassPath classPath;
    File destDir;
    BatchEnvironment env;
    HTMLDocumentationGenerator generator;

    /** The argument being parsed. */
    protected int i;
    /** The class (source file) and package arguments. */
    public Vector classes = new Vector();
    public Vector packages = new Vector();
    /** The environment flags the options set (1: verbose). */
    public int flags;

    /** argv may be null: no command line. */
    public Configuration(String program, String argv[]) {
	this.program = program;
	this.argv = (argv == null) ? new String[0] : argv;
    }

    public String[] getArgv() {
	return argv;
    }

    /**
     * Parse the command line, once: the options, then the names, then parseCommandLine_after;
     * an environment already set takes the flags.
     */
    public void parseCommandLine() {
	if (parsed) {
	    return;
	}
	parsed = true;
	for (i = 0; i < argv.length && argv[i].startsWith("-"); i++) {
	    if (!parseCommandLineOption()) {
		error("invalid option: " + argv[i]);
		usage();
		exit();
	    }
	}
	parseCommandLineArguments();
	parseCommandLine_after();
	if (env != null) {
	    env.flags |= flags;
	}
    }

    /**
     * Take the option argv[i] (and its value, moving i on); false when it isn't one.
     */
    protected boolean parseCommandLineOption() {
	if (argv[i].equals("-verbose")) {
	    flags |= 1;
	    return true;
	}
	if (argv[i].equals("-classpath") || argv[i].equals("-d")) {
	    if (i + 1 < argv.length) {
		if (argv[i].equals("-d")) {
		    destDir = new File(argv[++i]);
		} else {
		    classPathString = argv[++i];
		}
		return true;
	    }
	    error(argv[i] + " requires argument");
	    usage();
	    exit();
	}
	return false;
    }

    /** Is argv[i] a class (a source file) rather than a package? */
    protected boolean isClassArgument() {
	return argv[i].endsWith(".java");
    }

    /** Take the names from argv[i] on. */
    protected void parseCommandLineArguments() {
	for (; i < argv.length; i++) {
	    if (isClassArgument()) {
		classes.addElement(argv[i]);
	    } else {
		packages.addElement(argv[i]);
	    }
	}
    }

    /** Called when the command line is parsed. */
    protected void parseCommandLine_after() {
    }

    protected void usage() {
	System.err.println("usage: " + program + " [options] names...");
	System.err.println("\t-classpath <path>     where classes are found");
	System.err.println("\t-d <directory>        where files are written");
	System.err.println("\t-verbose              report what is done");
    }

    public void exit() {
	System.exit(1);
    }

    public void error(String msg) {
	nerrors++;
	System.err.println(program + ": " + msg);
    }

    /** Print the number of errors, when more have come since the last report. */
    public void reportErrors() {
	int n = nerrors + ((env == null) ? 0 : env.getNumberOfErrors());
	if (n > reported) {
	    reported = n;
	    String msg = n + ((n == 1) ? " error" : " errors");
	    if (env == null) {
		System.err.println(msg);
	    } else {
		env.output(msg);
	    }
	}
    }

    public Vector getClasses() {
	parseCommandLine();
	return classes;
    }

    /** The -classpath path, else java.class.path. */
    public ClassPath getClassPath() {
	parseCommandLine();
	if (classPath == null) {
	    classPath = new ClassPath((classPathString != null) ? classPathString
				      : System.getProperty("java.class.path"));
	}
	return classPath;
    }

    /** The -d folder; null for the current folder. */
    public File getDestDir() {
	parseCommandLine();
	return destDir;
    }

    public BatchEnvironment getEnv() {
	return env;
    }

    /** Use an environment; it takes the flags of the options. */
    public void setEnv(BatchEnvironment env) {
	this.env = env;
	env.flags |= flags;
    }

    /** Set up the environment of the run, on the class path. */
    public void findEnvironment() {
	setEnv(new ExtensibleBatchEnvironment().init(getClassPath()));
    }

    public HTMLDocumentationGenerator getGenerator() {
	if (generator == null) {
	    findDocumentationGenerator();
	}
	return generator;
    }

    public void setGenerator(HTMLDocumentationGenerator generator) {
	this.generator = generator;
    }

    public void findDocumentationGenerator() {
	setGenerator(new HTMLDocumentationGenerator().init(this));
    }
}
