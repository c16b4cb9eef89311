/*
 * Collects the native translator's options: the module specification, the module name, schema,
 * timestamp and struct-walker strings, a link to an outer configuration, and a set of boolean
 * modes, each with a same-named getter and setter. parseCommandLineOption reads the argument at
 * the inherited index i and turns each recognised dash option into one or more mode changes.
 * parseCommandLineArguments then treats every remaining argument as a class name or a package
 * pattern and derives the batchTranslation and useVtbls modes. parseCommandLine_after rejects a
 * run that has nothing to translate. findEnvironment builds a TranslationEnvironment from this
 * configuration, and getTranslationEnvironment hands it back to callers.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

import oracle.aurora.ncomp.jasper.binary.BinaryBatchClassProcessorConfiguration;
import oracle.aurora.ncomp.javac.BatchEnvironment;

/*

  Translation configuration options
  
 */

public class TranslationConfiguration extends BinaryBatchClassProcessorConfiguration
{

    ///////////////////////////////////////////////////////////////////////////////
    //
    // module specification
    //
    ///////////////////////////////////////////////////////////////////////////////

    private ModuleSpecification moduleSpecification = null;
    /**
     * TranslationEnvironment.checkDefiners reads this; while it is null, no class is checked for
     * the definer's-rights attribute.
     */
    public ModuleSpecification  getModuleSpecification() { return moduleSpecification; }
    public void                 setModuleSpecification(ModuleSpecification moduleSpecification) { this.moduleSpecification = moduleSpecification; }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // misc command-line args
    //
    ///////////////////////////////////////////////////////////////////////////////

    private String moduleName = null;
    /**
     * Set by -module; parseCommandLine_after accepts a module name as the only translation target,
     * even with no classes or packages given.
     */
    public  String    getModuleName() { return moduleName; }
    public  void      setModuleName(String moduleName) { this.moduleName = moduleName; }

    /**
     * Set from the value that follows -schema.
     */
    private String schema = null;
    public  String    getSchema() { return schema; }

    /**
     * Set from the value that follows -structDataFlowWalker, which assigns the field directly
     * rather than through the setter.
     */
    private String structDataFlowWalker = null;
    public  String  getStructDataFlowWalker() { return structDataFlowWalker; }
    public  void    setStructDataFlowWalker(String structDataFlowWalker) { this.structDataFlowWalker = structDataFlowWalker; }

    /**
     * Set from the value that follows -timestamp.
     */
    private String timestamp = null;
    public  String   getTimestamp() { return timestamp; }

    public  void     setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public  void     setSchema(String schema) { this.schema = schema; }

    private TranslationConfiguration outerConfiguration = null;
    public  TranslationConfiguration   getOuterConfiguration() { return outerConfiguration; }
    public  void                       setOuterConfiguration(TranslationConfiguration outerConfiguration) { this.outerConfiguration = outerConfiguration; }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // environment
    //
    ///////////////////////////////////////////////////////////////////////////////

    public TranslationEnvironment getTranslationEnvironment()
    {
	// Casts only when the inherited environment really is a TranslationEnvironment, so callers
	// must handle null whenever some other BatchEnvironment was installed.
	BatchEnvironment env = getEnv();
	return (env instanceof TranslationEnvironment) ? (TranslationEnvironment)env : null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // modes
    //
    ///////////////////////////////////////////////////////////////////////////////

    private boolean

	acronymFileNames = false,
	  auroraInteropMode = true,
	  batchTranslation = false,
	  cleanUp = true,
	  computeExpressionFlow = false,
	  dumpCCodeTree = false,
	  emitCSource = true,
	  emitHeaderFiles = true,
	  emitNativeCode = false,
	  emitStructsAndAccessors = false,
	  enforceBinaryToSourceDependencies = false,
	  externalCallDrivers = false,
	  foldLoadStore = false,
	  foldPushConstant = false,
	  generateMossDefinitions = true,
	  inflateCStatements = true,
	  inlineCode = false,
	  loadTransitiveClosure = false,
	  maintainStack = false,
	  monolithicMode = false,
          needDynamicLinkageTables = true,
	  needStaticLinkageTables = false,
	  optNullPointerCheck = false,
	  optVirtual = false,
	  regenerateInitTables = false,
	  reuseHeaders = false,
	  showControlFlow = false,
	  showDataFlow = false,
	  showInstructions = false,
	  showMockC = false,
	  treatCallFinalAsCallSpecial = false,
	  useFragileAssumptions = false,
	  useVtbls = false,
	  wideTypeTranslation = true,
          emitFragileSet = false;

    /**
     * Most modes default to false; auroraInteropMode, cleanUp, emitCSource, emitHeaderFiles,
     * generateMossDefinitions, inflateCStatements, needDynamicLinkageTables and
     * wideTypeTranslation default to true, so their command-line options switch them off.
     */
    public boolean acronymFileNames() { return acronymFileNames; }
    public boolean auroraInteropMode() { return auroraInteropMode; }
    public boolean batchTranslation() { return batchTranslation; }
    public boolean cleanUp()  { return cleanUp; }
    public boolean computeExpressionFlow() { return computeExpressionFlow; }
    public boolean dumpCCodeTree() { return dumpCCodeTree; }
    public boolean emitCSource() { return emitCSource; }
    public boolean emitFragileSet() { return emitFragileSet; }
    public boolean emitHeaderFiles() { return emitHeaderFiles; }
    public boolean emitNativeCode() { return emitNativeCode; }
    public boolean emitStructsAndAccessors() { return emitStructsAndAccessors; }
    public boolean enforceBinaryToSourceDependencies() { return enforceBinaryToSourceDependencies; }
    public boolean externalCallDrivers() { return externalCallDrivers; }
    public boolean foldLoadStore() { return foldLoadStore; }
    public boolean foldPushConstant() { return foldPushConstant; }
    public boolean generateMossDefinitions() { return generateMossDefinitions; }
    public boolean inflateCStatements() { return inflateCStatements; }
    public boolean inlineCode() { return inlineCode; }
    /**
     * Has no field of its own: it asks the environment, so -verbose takes effect only through the
     * flags that TranslationEnvironment.init copies from this configuration.
     */
    public boolean isVerbose() { return getEnv().verbose(); }
    public boolean loadTransitiveClosure() { return loadTransitiveClosure; }
    public boolean maintainStack() { return maintainStack; }
    public boolean monolithicMode() { return monolithicMode; }
    public boolean needDynamicLinkageTables() { return needDynamicLinkageTables; }
    public boolean needStaticLinkageTables() { return needStaticLinkageTables; }
    public boolean optNullPointerCheck() { return optNullPointerCheck; }
    public boolean optVirtual() { return optVirtual; }
    public boolean regenerateInitTables() { return regenerateInitTables; }
    public boolean reuseHeaders() { return reuseHeaders; }
    public boolean showControlFlow() { return showControlFlow; }
    public boolean showDataFlow() { return showDataFlow; }
    public boolean showInstructions() { return showInstructions; }
    public boolean showMockC() { return showMockC; }
    public boolean treatCallFinalAsCallSpecial() { return treatCallFinalAsCallSpecial; }
    public boolean useFragileAssumptions() { return useFragileAssumptions; }
    public boolean useVtbls() { return useVtbls; }
    public boolean wideTypeTranslation() { return wideTypeTranslation; }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // constructor
    //
    ///////////////////////////////////////////////////////////////////////////////

    public TranslationConfiguration(String program, String argv[])
    {
	// The superclass keeps program and argv; the parse methods below read them back through
	// getArgv().
	super(program,argv);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // mode settings
    //
    ///////////////////////////////////////////////////////////////////////////////

    public void acronymFileNames(boolean value) { acronymFileNames = value; }
    /**
     * Each setter only assigns its flag and checks nothing else; links between modes are set up by
     * the option parser and by parseCommandLineArguments.
     */
    public void auroraInteropMode(boolean value) { auroraInteropMode = value; }
    public void batchTranslation(boolean value) { batchTranslation = value; }
    public void cleanUp(boolean value) { cleanUp = value; }
    public void computeExpressionFlow(boolean value) { computeExpressionFlow = value; }
    public void dumpCCodeTree(boolean value) { dumpCCodeTree = value; }
    public void emitCSource(boolean value) { emitCSource = value; }
    public void emitFragileSet(boolean value) { emitFragileSet = value; }
    public void emitHeaderFiles(boolean value) { emitHeaderFiles = value; }
    public void emitNativeCode(boolean value) { emitNativeCode = value; }
    public void emitStructsAndAccessors(boolean value) { emitStructsAndAccessors = value; }
    public void enforceBinaryToSourceDependencies(boolean value) { enforceBinaryToSourceDependencies = value; }
    public void externalCallDrivers(boolean value) { externalCallDrivers = value; }
    public void foldLoadStore(boolean value) { foldLoadStore = value; }
    public void foldPushConstant(boolean value) { foldPushConstant = value; }
    public void generateMossDefinitions(boolean value) { generateMossDefinitions = value; }
    public void inflateCStatements(boolean value) { inflateCStatements = value; }
    public void inlineCode(boolean value) { inlineCode = value; }
    public void loadTransitiveClosure(boolean value) { loadTransitiveClosure = value; }
    public void maintainStack(boolean value) { maintainStack = value; }
    public void monolithicMode(boolean value) { monolithicMode = value; }
    public void needDynamicLinkageTables(boolean value) { needDynamicLinkageTables = value; }
    public void needStaticLinkageTables(boolean value) { needStaticLinkageTables = value; }
    public void optNullPointerCheck(boolean value) { optNullPointerCheck = value; }
    public void optVirtual(boolean value) { optVirtual = value; }
    public void regenerateInitTables(boolean value) { regenerateInitTables = value; }
    public void reuseHeaders(boolean value) { reuseHeaders = value; }
    public void showControlFlow(boolean value) { showControlFlow = value; }
    public void showDataFlow(boolean value) { showDataFlow = value; }
    public void showInstructions(boolean value) { showInstructions = value; }
    public void showMockC(boolean value) { showMockC = value; }
    public void treatCallFinalAsCallSpecial(boolean value) { treatCallFinalAsCallSpecial = value; }
    public void useFragileAssumptions(boolean value) { useFragileAssumptions = value; }
    public void useVtbls(boolean value) { useVtbls = value; }
    public void wideTypeTranslation(boolean value) { wideTypeTranslation = value; }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // configuration
    //
    ///////////////////////////////////////////////////////////////////////////////

    public void findEnvironment()
    {
	// init(this) gives the new environment this configuration, its class path and its flags, and
	// returns the environment itself, so it can be installed in one expression.
	setEnv(new TranslationEnvironment().init(this));
    }

    /**
     * Returns true when it has consumed the argument at i; an option that takes a value leaves i
     * on that value. It returns false for unknown dash options and for any argument without a
     * leading dash.
     */
    protected boolean parseCommandLineOption()
    {
	// Options the superclass recognises are handled there first, so an option of the same name
	// below is never reached.
	if (super.parseCommandLineOption())
	    return true;

	// Arguments without a leading dash are left for parseCommandLineArguments to treat as class or
	// package names.
	if (getArgv()[i].startsWith("-"))
	{
	    if (getArgv()[i].equals("-module"))
	    {
		// Guards the value read; when -module is the last argument it reports the error, prints
		// usage and exits instead.
		if (i+1 < getArgv().length)
		{
		    // The pre-increment reads the value and leaves i on it; for argv {"-module","m1","A"}
		    // with i at 0, the module name becomes "m1" and i becomes 1.
		    setModuleName(getArgv()[++i]);
		    return true;
		}
		else
		{
		    error(getArgv()[i] + " requires argument");
		    usage();
		    exit();
		}
	    }
	    else if (getArgv()[i].equals("-dumpInstructions"))
	    {
		showInstructions(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-dumpControlFlow"))
	    {
		showControlFlow(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-dumpDataFlow"))
	    {
		showDataFlow(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-dumpMockC"))
	    {
		showMockC(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-enclosure"))
	    {
		loadTransitiveClosure(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-noCode"))
	    {
		inflateCStatements(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-narrowTypes"))
	    {
		wideTypeTranslation(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-acronymFileNames"))
	    {
		acronymFileNames(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-noMoss"))
	    {
		generateMossDefinitions(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-noCleanup"))
	    {
		cleanUp(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-foldLoadStore"))
	    {
		// Folding depends on expression flow, so this option turns on both; -foldPushConstant does
		// the same below.
		computeExpressionFlow(true);
		foldLoadStore(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-foldPushConstant"))
	    {
		computeExpressionFlow(true);
		foldPushConstant(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-optNullPointerChecksFlow"))
	    {
		// This variant turns on only the null-check mode; -optNullPointerChecks below also turns
		// on optVirtual.
		optNullPointerCheck(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-optNullPointerChecks"))
	    {
		optNullPointerCheck(true);
		optVirtual(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-inlineCode"))
	    {
		inlineCode(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-noEmit"))
	    {
		// Only stops C source output; inflateCStatements is left on, so C code is still built.
		emitCSource(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-emitNativeCode"))
	    {
		// Native code output replaces C source output, so this option turns C source off as well.
		emitCSource(false);
		emitNativeCode(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-dumpCCodeTree"))
	    {
		dumpCCodeTree(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-emitStructs"))
	    {
		emitStructsAndAccessors(true);
		return true;
	    }
		else if (getArgv()[i].equals("-verbose"))
	    {
			// verbose flag bit
			flags |= 1;
			// The bit set here reaches the environment when TranslationEnvironment.init ORs this
			// configuration's flags into its own; isVerbose reads it back from there.
			return true;
		}
	    else if (getArgv()[i].equals("-noAurora"))
	    {
		auroraInteropMode(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-noHeaders"))
	    {
		emitHeaderFiles(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-useSrcIfNewer"))
	    {
		enforceBinaryToSourceDependencies(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-finalIsSpecial"))
	    {
		treatCallFinalAsCallSpecial(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-externalCallDrivers"))
	    {
		externalCallDrivers(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-maintainStack"))
	    {
		maintainStack(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-reuseHeaders"))
	    {
		reuseHeaders(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-fragile"))
	    {
		// Fragile mode also needs instance structs and accessors, and it is the only way -vtbls
		// survives parseCommandLineArguments.
		useFragileAssumptions(true);
		emitStructsAndAccessors(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-monolithic"))
	    {
		monolithicMode(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-vtbls"))
	    {
		// Cleared again in parseCommandLineArguments unless -fragile is also set; that check runs
		// after every option is read, so the two options may come in either order.
		useVtbls(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-staticLinkage"))
	    {
		needStaticLinkageTables(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-noDynamicLinkage"))
	    {
		// Dynamic linkage tables are on by default, so this option only turns them off.
		needDynamicLinkageTables(false);
		return true;
	    }
	    else if (getArgv()[i].equals("-timestamp"))
	    {
		if (i+1 < getArgv().length)
		{
		    setTimestamp(getArgv()[++i]);
		    return true;
		}
		else
		{
		    error(getArgv()[i] + " requires argument");
		    usage();
		    exit();
		}
		
	    }
	    else if (getArgv()[i].equals("-schema"))
	    {
		if (i+1 < getArgv().length)
		{
		    setSchema(getArgv()[++i]);
		    return true;
		}
		else
		{
		    error(getArgv()[i] + " requires argument");
		    usage();
		    exit();
		}
		
	    }
	    else if (getArgv()[i].equals("-emitFragileSet"))
	    {
                emitFragileSet(true);
		return true;
	    }
	    else if (getArgv()[i].equals("-structDataFlowWalker"))
	    {
		if (i+1 < getArgv().length)
		{
		    // Assigns the field directly, which has the same effect as setStructDataFlowWalker.
		    structDataFlowWalker = getArgv()[++i];
		    return true;
		}
		else
		{
		    error(getArgv()[i] + " requires argument");
		    usage();
		    exit();
		}
	    }
	}
	// Also the result for an unknown dash option, which the caller can then treat as not
	// recognised here.
	return false;
    }

    protected void usage()
    {
	// The superclass's usage lines are printed first, then this class's options, all to standard
	// error.
	super.usage();
	System.err.println("\t-module               Translate module");
	System.err.println("\t-dumpInstructions     Show inflated instructions");
	System.err.println("\t-dumpControlFlow      Show adjusted control flow");
	System.err.println("\t-dumpDataFlow         Show results of data-flow pass");
	System.err.println("\t-dumpMockC            Show mock C translation");
	System.err.println("\t-enclosure            load and translate entire transitive closure");
	System.err.println("\t-noCode               Skip inflating C statements");
	System.err.println("\t-narrowTypes          Do not widen object types");
	System.err.println("\t-acronymFileNames     File names derived from class acronyms");
	System.err.println("\t-noMoss               Do not generate Moss definitions");
	System.err.println("\t-noCleanup            Do not attempt to reduce image size");
	System.err.println("\t-foldLoadStore        Optimize away Load/Store");
	System.err.println("\t-foldPushConstant     Optimize away PushConstant");
	System.err.println("\t-optNullPointerChecksFlow Optimize away null pointer check");
	System.err.println("\t-optNullPointerChecks Optimize away null pointer checks and assume this != null");
	System.err.println("\t-inlineCode           Inline code across dlls");
	System.err.println("\t-noEmit               Inflate C code but do not emit it");
	System.err.println("\t-emitNativeCode       generate backend instructions");
	System.err.println("\t-dumpCCodeTree        dump structure of C code node");
	System.err.println("\t-emitStructs          Emit instance structs and accessors");
	System.err.println("\t-verbose              translate with lots of noise");
	System.err.println("\t-noAurora             emit no support for Aurora VM interop");
	System.err.println("\t-noHeaders            do not emit header files");
	System.err.println("\t-useSrcIfNewer        if source is newer, translate it");
	System.err.println("\t-finalIsSpecial       compile call to final method/class as nonvirtual");
	System.err.println("\t-externalCallDrivers  method call drivers are shared between classes");
	System.err.println("\t-maintainStack        always emit macros to maintain dynamic stack");
	System.err.println("\t-reuseHeaders         generate public headers once per build");
	System.err.println("\t-fragile              emit code that is fast but fragile");
	System.err.println("\t-monolithic           allows inter-class optimizations");
	System.err.println("\t-vtbls                use vtbls for virtual dispatch");
	System.err.println("\t-staticLinkage        emit class-fptr tables for static linkage");
	System.err.println("\t-noDynamicLinkage     do not emit infos linkage");
	System.err.println("\t-timestamp            timestamp of this translation session");
	System.err.println("\t-schema               schema of this translation session");
	System.err.println("\t-emitFragileSet       emit file containing transitive closure for fragile assumptions");
	System.err.println("\t-structDataFlowWalker use struct data flow walker");
    }

    protected void parseCommandLineArguments()
    {
	// The vector from getClasses is filled in place, so the added names are what getClasses later
	// returns.
	Vector classes = getClasses();
	// Every argument from i to the end is taken as a name, including any that starts with a dash.
	while (i < getArgv().length) 
	{
	    String name = getArgv()[i];
	    // A trailing ".*" marks a package: "java.util.*" is stored as "java.util" in packages,
	    // while "java.util.List" is stored as a class.
	    if (name.endsWith(".*")) 
	    {
		// remove '.*' part
		packages.addElement(name.substring(0, name.length()-2));
	    } 
	    else 
	    {
		classes.addElement(name);
	    }
	    i++;
	}
	// Only class names count toward batch mode: {"A","B"} turns it on, while {"p.*","A"} leaves
	// one class and does not.
	if (classes.size() > 1)
        {
	    batchTranslation(true);
        }
	// Vtbls depend on fragile assumptions, so without -fragile they are switched off even when
	// -vtbls was given.
	if (!useFragileAssumptions())
        {
	    useVtbls(false);
        }
    }

    /**
     * A module name alone, any package, or any class is enough to go on; if there are none, this
     * reports the error, prints usage and exits.
     */
    protected void parseCommandLine_after() 
    {
	// either we're doing an entire module, or specifying
	// exactly what we want to translate
	if ((getModuleName() == null)
	    && (packages.size() == 0)
	    && (getClasses().size() == 0))
	{
	    error("No packages or classes or module file specified.");
	    usage();
	    exit();
	}
        /* construct the class path */
	getClassPath();
    }

}
