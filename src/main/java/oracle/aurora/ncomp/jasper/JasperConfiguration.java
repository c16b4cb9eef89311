/*
 * Holds the Jasper tool's command-line settings on top of the javadoc Configuration.
 * parseCommandLineOption checks one argument at a time against Jasper's own options and passes
 * anything it does not recognise to the base class. A matching option sets a boolean flag, pushes
 * a closure name onto a lazily created transformer stack, or stores an indent or file-list value.
 * parseCommandLineArguments then sorts the remaining arguments into class files and packages. All
 * parsing uses the inherited argument index i, and the handlers for options that take a value
 * advance it to consume that value.
 */
package oracle.aurora.ncomp.jasper;

import java.util.Stack;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javadoc.Configuration;

public class JasperConfiguration extends Configuration {

    // cmd line flags 
    // . code rep flags
    private boolean replaceJavaSource = false;
    /**
     * Flag accessors share one name: the form with no arguments reads the flag and the boolean
     * form writes it. Each flag starts false and is set to true by its matching option.
     */
    public boolean replaceJavaSource() { return replaceJavaSource; }
    public void replaceJavaSource(boolean flag) { replaceJavaSource = flag; }
    // . doc gen flags
    private boolean genDocumentation = false;
    public boolean genDocumentation() { return genDocumentation; }
    public void genDocumentation(boolean flag) { genDocumentation = flag; }
    private boolean printSource = false;
    public boolean printSource() { return printSource; }
    public void printSource(boolean flag) { printSource = flag; }
    /**
     * WebGenerator.genJavaSource reads this flag to print source with extra line breaks.
     */
    private boolean printSourceSparce = false;
    public boolean printSourceSparce() { return printSourceSparce; }
    public void printSourceSparce(boolean flag) { printSourceSparce = flag; }
    private boolean genBuildScript = false;
    public boolean genBuildScript() { return genBuildScript; }
    public void genBuildScript(boolean flag) { genBuildScript = flag; }
    private boolean checkCode = false;
    public boolean checkCode() { return checkCode; }
    public void checkCode(boolean flag) { checkCode = flag; }
    private boolean emitCrossReferences = false;
    public boolean emitCrossReferences() { return emitCrossReferences; }
    public void emitCrossReferences(boolean flag) { emitCrossReferences = flag; }
    private boolean translateToC = false;
    public boolean translateToC() { return translateToC; }
    public void translateToC(boolean flag) { translateToC = flag; }


    // . closures to apply
    private Stack classTransformers = null;
    /**
     * Creates the stack on the first call through computeClassTransformers, so a subclass can seed
     * it, and returns that same instance on later calls. -forEachClass pushes its argument strings
     * onto it in command-line order.
     */
    public Stack getClassTransformers() {
        if (classTransformers == null) classTransformers =
            computeClassTransformers();
        return classTransformers;
    }
    protected Stack computeClassTransformers() {
        return new Stack();
    }
    private Stack fieldTransformers = null;
    /**
     * Uses the same lazy pattern as getClassTransformers and is filled by -forEachField.
     */
    public Stack getFieldTransformers() {
        if (fieldTransformers == null) fieldTransformers = 
            computeFieldTransformers();
        return fieldTransformers;
    }
    protected Stack computeFieldTransformers() {
        return new Stack();
    }
    // . indent used for generated source
    private int indent = 1;
    /**
     * The indent is 1 unless -indent supplies a parsed integer. There is no range check, so zero
     * or negative values are stored as given.
     */
    public void setIndent(int indent) { this.indent = indent; }
    public int getIndent() { return indent; }
    // . file listing the source files built from this input
    private String fileListFile = null;
    /**
     * The three file-list settings stay null unless their options are given, and each option
     * stores the next argument verbatim.
     */
    public void setFileListFile(String filename) { 
        fileListFile = filename; 
    }
    public String getFileListFile() { return fileListFile; }
    // . command string to use with fileListFile
    private String fileListFileCommand = null;
    public void setFileListFileCommand(String command) { 
        fileListFileCommand = command; 
    }
    public String getFileListFileCommand() { 
        return fileListFileCommand;
    }
    // . directory path to use with fileListFile
    private String fileListDir = null;
    public void setFileListDir(String dir) { 
        fileListDir = dir;
    }
    public String getFileListDir() { return fileListDir; }

    public JasperConfiguration(String programName, String argv[]) {
	super(programName, argv);
    }

    //------------------------------------------------------------------
    //	Command Line Parsing
    //------------------------------------------------------------------

    protected boolean parseCommandLineOption() {
	// Each Jasper option is tested against argv[i] in turn. Returning true means the option was
	// handled here, while reaching the end hands the argument to the base parser.
	if (getArgv()[i].equals("-replaceJavaSource")) {
            replaceJavaSource(true);
            return true;
        }
	if (getArgv()[i].equals("-printSource")) {
            printSource(true);
            return true;
        }
	if (getArgv()[i].equals("-genDocumentation")) {
            genDocumentation(true);
            return true;
        }
	if (getArgv()[i].equals("-genBuildScript")) {
            genBuildScript(true);
            return true;
        }
	if (getArgv()[i].equals("-checkCode")) {
            checkCode(true);
            return true;
        }
	if (getArgv()[i].equals("-emitCrossReferences")) {
            emitCrossReferences(true);
            return true;
        }
	if (getArgv()[i].equals("-translateToC")) {
            translateToC(true);
            return true;
        }
	// Options that take a value first check that another argument follows. They then pre-increment
	// i, leaving it on the consumed value. If argv ends with -forEachClass, the error path runs
	// instead.
	if (getArgv()[i].equals("-forEachClass")) {
            if (i+1<getArgv().length) {
                getClassTransformers().push(getArgv()[++i]);
                return true;
            } else {
                error(getArgv()[i]+" requires argument");
		usage();
		exit();
            }
        }                
	if (getArgv()[i].equals("-forEachField")) {
            if (i+1<getArgv().length) {
                getFieldTransformers().push(getArgv()[++i]);
                return true;
            } else {
                error(getArgv()[i]+" requires argument");
		usage();
		exit();
            }
        }                
	if (getArgv()[i].equals("-indent")) {
            if (i+1<getArgv().length) {
                try {
                    setIndent(Integer.parseInt(getArgv()[++i]));
                } catch (NumberFormatException e) {
                    // i was already advanced by ++i before parseInt threw, so i-1 names the
                    // option. For argv {"-indent", "x"} with i at 0, i becomes 1, parsing "x"
                    // fails, and the message names argv[0], which is -indent.
                    error(getArgv()[i-1]+" requires a numeric argument");
                    usage();
                    exit();
                }
                return true;
            } else {
                error(getArgv()[i]+" requires argument");
		usage();
		exit();
            }
        }                
	if (getArgv()[i].equals("-fileListFile")) {
            if (i+1<getArgv().length) {
                setFileListFile(getArgv()[++i]);
                return true;
            } else {
                error(getArgv()[i]+" requires argument");
		usage();
		exit();
            }
        }                
	if (getArgv()[i].equals("-fileListFileCommand")) {
            if (i+1<getArgv().length) {
                setFileListFileCommand(getArgv()[++i]);
                return true;
            } else {
                error(getArgv()[i]+" requires argument");
		usage();
		exit();
            }
        }                
	if (getArgv()[i].equals("-fileListDir")) {
            if (i+1<getArgv().length) {
                setFileListDir(getArgv()[++i]);
                return true;
            } else {
                error(getArgv()[i]+" requires argument");
		usage();
		exit();
            }
        }                
	return super.parseCommandLineOption();
    }

    // override
    protected void usage() {
	// Prints the base usage first, then one line per Jasper option, all to standard error.
	super.usage();
	System.err.println("\t-replaceJavaSource    replace original java source with generated text");
	System.err.println("\t-printSource          generate page with java source");
	System.err.println("\t-genDocumentation     generate javadoc-like documentation");
	System.err.println("\t-genBuildScript       generate a build script");
	System.err.println("\t-checkCode            do semantic analysis");
	System.err.println("\t-emitCrossReferences  generate page with cross ref infos");
	System.err.println("\t-translateToC         toy translation to C-with-macros");
	System.err.println("\t-forEachClass         apply closure to each processed class");
	System.err.println("\t-forEachField         apply closure to each component of each class");
	System.err.println("\t-indent               indentation for generated source");
	System.err.println("\t-fileListFile         name of file listing generated files");
	System.err.println("\t-fileListFileCommand  command to invoke in file listing file");
	System.err.println("\t-fileListDir          directory path for files in filelist");
    }
	
    // override
    protected boolean isClassArgument() {
        // Only arguments ending in .java or .jsl count as class files; everything else is treated
        // as a package name.
        return (getArgv()[i].endsWith(".java") ||
                getArgv()[i].endsWith(".jsl"));
    }

    // override
    protected void parseCommandLineArguments() {
        // Takes every argument from the current index to the end, so it relies on option parsing
        // having left i on the first non-option argument. Order within classes and within packages
        // follows the command line.
        while(i < getArgv().length) {
            if (isClassArgument()) {
                classes.addElement(getArgv()[i]);
            } else {
                packages.addElement(getArgv()[i]);
            }
            i++;
        }
    }

    //------------------------------------------------------------------
    //	Documentation Generator
    //------------------------------------------------------------------

    public void findDocumentationGenerator() {
	// WebGenerator casts getConfiguration() back to JasperConfiguration, so it has to be
	// initialised with this object.
	setGenerator(new WebGenerator().init(this));
    }

    //------------------------------------------------------------------
    //	Source referencing
    //------------------------------------------------------------------

    // override
    public String inputFileNameInfo(String comment) {
        // Only the first entry of classes is used: the identifier looked up from that argument
        // supplies its qualifier, and .jsl is appended after the given comment prefix. With no
        // class arguments the result is empty and the comment is dropped as well.
        if (classes.size() > 0) {
            // in jasper, name of file is that of first class defined
            return comment +
                   Identifier.lookup(classes.elementAt(0).toString()).getQualifier() + ".jsl";
        } else {
            return "";
        }
    }
}
