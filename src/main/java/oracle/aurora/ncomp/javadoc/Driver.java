package oracle.aurora.ncomp.javadoc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.SourceClass;

/**
 * Runs a documentation-style program on its configuration: the source files given as classes
 * and the source files of the packages given are parsed, the source classes collected, and
 * their pages written by the configuration's generator.  Subclasses change the tasks.
 */

public
class Driver {
    Configuration configuration;
    Vector sourceClasses = new Vector();

    public Driver(Configuration configuration) {
	this.configuration = configuration;
    }

    public Configuration getConfiguration() {
	return configuration;
    }

    public BatchEnvironment getEnv() {
	return configuration.getEnv();
    }

    public HTMLDocumentationGenerator getGenerator() {
	return configuration.getGenerator();
    }

    /** The source classes, by name, once collectDefinitions has run. */
    public Vector getSourceClasses() {
	return sourceClasses;
    }

    /**
     * Parse the command line, set up the environment (unless one is set), do the tasks and
     * report the errors.
     */
    public void run() {
	try {
	    configuration.parseCommandLine();
	    if (getEnv() == null) {
		configuration.findEnvironment();
	    }
	    processTasks();
	} catch (Exception e) {
	    failed(e);
	} catch (Error e) {
	    failed(e);
	}
	configuration.reportErrors();
    }

    void failed(Throwable e) {
	if (getEnv() != null && getEnv().verbose()) {
	    e.printStackTrace();
	}
	configuration.error(e.toString());
    }

    protected void processTasks() throws Error, Exception {
	parseClassFiles();
	parsePackageFiles();
	collectDefinitions();
	generateDocumentationForPackages();
	generateDocumentationForSourceClasses();
    }

    protected void parseClassFiles() throws Error, Exception {
	for (Enumeration e = configuration.getClasses().elements(); e.hasMoreElements(); ) {
	    parseClassFile((String)e.nextElement());
	}
    }

    /** Parse a source file. */
    protected void parseClassFile(String fileName) throws Error, Exception {
	parseFile(new ClassFile(new File(fileName)));
    }

    /** Parse the source files of each package, found on the class path. */
    protected void parsePackageFiles() throws Error, Exception {
	for (Enumeration e = configuration.packages.elements(); e.hasMoreElements(); ) {
	    Identifier pkg = Identifier.lookup((String)e.nextElement());
	    Vector files = configuration.getClassPath().getFiles(pkg, ".java");
	    if (files.size() == 0) {
		configuration.error("no source files for package " + pkg);
	    }
	    for (int i = 0; i < files.size(); i++) {
		parseFile((ClassFile)files.elementAt(i));
	    }
	}
    }

    void parseFile(ClassFile file) {
	try {
	    getEnv().parseFile(file);
	} catch (FileNotFoundException e) {
	    getEnv().error(null, 0, "cant.read", file, null, null);
	}
    }

    /** Collect the classes defined from source, by name. */
    protected void collectDefinitions() throws Error, Exception {
	sourceClasses.removeAllElements();
	for (Enumeration e = getEnv().getClasses(); e.hasMoreElements(); ) {
	    ClassDefinition c = ((ClassDeclaration)e.nextElement()).getClassDefinition();
	    if (c instanceof SourceClass) {
		int i = 0;
		while (i < sourceClasses.size()
		       && sourceClasses.elementAt(i).toString().compareTo(c.toString()) < 0) {
		    i++;
		}
		sourceClasses.insertElementAt(c, i);
	    }
	}
    }

    /** The index page of the packages and their classes. */
    protected void generateDocumentationForPackages() {
	getGenerator().genPackagesDocumentation(sourceClasses);
    }

    /** A page for each source class. */
    protected void generateDocumentationForSourceClasses() {
	for (Enumeration e = sourceClasses.elements(); e.hasMoreElements(); ) {
	    ClassDefinition c = (ClassDefinition)e.nextElement();
	    getGenerator().genClassDocumentation(c, c.getSuperClass(), c.getClassDeclaration());
	}
    }
}
