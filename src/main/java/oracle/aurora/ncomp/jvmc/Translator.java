package oracle.aurora.ncomp.jvmc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.aurora.ncomp.jasper.binary.BinaryBatchClassProcessor;
import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourceFile;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.jvmc.occs.OCCSNames;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.FunctionDefinition;
import oracle.aurora.ncomp.tree.c.RuleComment;
import oracle.aurora.ncomp.tree.cpp.DefineConstant;
import oracle.aurora.ncomp.tree.cpp.PoundDefineMacro;
import oracle.aurora.ncomp.tree.cpp.Undef;
import oracle.aurora.ncomp.tree.walkers.TracingSyntaxWalker;

/**
 * Binary class translator.
 *
 * This class is the entrypoint for the class translator.
 */
public class Translator extends BinaryBatchClassProcessor
{
    //
    // -- Application ------------------------------------
    //
    private Application application;

    public Application
    getApplication()
    {
        return application;
    }

    //
    // -- CallingConventions -----------------------------
    //
    private CallingConventions callingConventions;

    protected CallingConventions
    computeCallingConventions()
    {
        TranslationConfiguration config = getTranslationConfiguration();
        // The frame-keeping conventions are chosen only when both interop mode and stack
        // maintenance are on; any other combination gets the plain context conventions.
        if (config.auroraInteropMode() && config.maintainStack()) {
            return new CtxFrameAclintCallingConventions(this);
        }
        else return new CtxAclintCallingConventions(this);
    }

    public CallingConventions
    getCallingConventions()
    {
        // Computed once on first use and cached, so later configuration changes have no effect on
        // the conventions returned.
        if (callingConventions == null) {
            callingConventions = computeCallingConventions();
        }
        return callingConventions;
    }

    protected ClassDefinition
    getClassDefinition(ClassDeclaration decl) {
        ClassDefinition clsdef = null;
        try {
            // A missing class is reported and yields null rather than an exception, so every
            // caller must handle a null definition.
            clsdef = decl.getClassDefinition(getEnv());
        }
        catch (ClassNotFound e) {
            System.out.println("getClassDefinition: can not find " + decl);
        }
        return clsdef;
    }

    //
    // -- AllClasses -------------------------------------
    //
    // 'loadedBinaryClasses': the set of classes known by the environment.
    //

    // XXX do we want to keep a pointer to that class here or
    // is it enough to query the class definition from the
    // decl? (there is currently the one class definition per decl
    // invariant).

    protected Hashtable loadedBinaryClasses;

    // 'binaryClasses': the set of classes that are appearing
    // in the same application name space. That is, for c.o translation
    // this collects the set of classes associated to that c.o file;
    // 
    // contrast to 'loadedBinaryClasses' where we possibly have a (much)
    // larger set of classes. That later set should be used to determine
    // class and interface cardinalities (or in general any 'close world'
    // relationship.

    // XXX we might want to replace this table with the InterfaceOrder object

    public
    Translator(TranslationConfiguration config)
    {
        super(config);
        loadedBinaryClasses = new Hashtable();
        binaryClasses = new java.util.Vector();
    }

    //
    // -- InstanceTranslator Factory ------------------
    //


    private 
    InstanceTranslator
    computeInstanceTranslatorPrototype()
    {
        // Chooses the prototype once per translator; every instance translator is later cloned
        // from it, so all share the same kind.
        return getTranslationConfiguration().auroraInteropMode() ?
            // Currently, we are compiling for the Eo environment
            new EoInstanceTranslator() :
            // Oterwise we are compiling for the JVM
            new InstanceTranslator();
    }


    private
    InstanceTranslator
    getInstanceTranslatorPrototype()
    {
        if (instanceTranslatorPrototype == null) {
            instanceTranslatorPrototype = computeInstanceTranslatorPrototype();
        }
        return instanceTranslatorPrototype;
    }
    private InstanceTranslator instanceTranslatorPrototype;


    public InstanceTranslator
    makeInstanceTranslator()
    {
        // Each call returns a fresh clone, so callers never share per-class state through the
        // prototype.
        return getInstanceTranslatorPrototype().cloneNewInstanceTranslator();
    }

    //
    // -- MethodTranslator Factory ---------------------
    //

    /**
     * Make a JavaMethodTranslator for a given TranslatedMethod.
     */
    public JavaMethodTranslator
    makeMethodTranslator(TranslatedMethod method)
    {
        FieldDefinition fp = method.getMethod();
        // Only binary methods get a translator; source methods and anything else print a message
        // and return null.
        if (fp instanceof BinaryField) {
            return new BinaryJavaMethodTranslator(method);
        }
        else {
            if (fp instanceof SourceField) {
                System.out.println("translator: source method translation NYI");
            }
            else {
                System.out.println("translator: can not supply a method translator for " 
                    + fp);
            }
            return null;
        }
    }

    /**
     * Make a JavaMethodTranslator for a given native TranslatedMethod.
     */
    public JavaMethodTranslator
    makeNativeMethodTranslator(TranslatedMethod method)
    {
        return new BinaryNativeMethodTranslator(method);
    }

    //
    // -- NameMapper Factory -------------------------
    //
    // create the one true name mapper.
    //

    protected NameMapper
    computeNameMapper()
    {
        String timestamp = getTranslationConfiguration().getTimestamp();
        String schema = getTranslationConfiguration().getSchema();
        return new NameMapper(timestamp, schema);
    }

    public NameMapper
    getNameMapper()
    {
        // Built lazily from the configured timestamp and schema; both are read only the first
        // time, so they must be set before the first call.
        if (nameMapper == null) {
            nameMapper = computeNameMapper();
        }
        return nameMapper;
    }

    private NameMapper nameMapper;

    //
    // -- PrivateHeader Factory -------------------
    //

    public PrivateHeader
    makePrivateHeader(TranslatedClass tc)
    {
        // A null class prints a message and returns null instead of throwing.
        if (tc != null)
        {
            PrivateHeader ph =
                getPrivateHeaderFactory().makePrivateHeader(tc);
            return ph;
        }
        else {
            System.out.println("translator: can not make a public header for " 
                + tc);
            return null;
        }
    }

    private PrivateHeaderFactory PrivateHeaderFactory;

    protected PrivateHeaderFactory
    computePrivateHeaderFactory()
    {
        return new PrivateHeaderFactory(this);
    }

    public PrivateHeaderFactory
    getPrivateHeaderFactory()
    {
        if (PrivateHeaderFactory == null) {
            PrivateHeaderFactory = computePrivateHeaderFactory();
        }
        return PrivateHeaderFactory;
    }

    //
    // -- PublicHeader Factory -------------------
    //

    public PublicHeader
    makePublicHeader(TranslatedClass tc)
    {
        if (tc != null)
        {
            PublicHeader ph =
                getPublicHeaderFactory().makePublicHeader(tc);
            return ph;
        }
        else {
            System.out.println("translator: can not make a public header for " 
                + tc);
            return null;
        }
    }

    protected PublicHeaderFactory
    computePublicHeaderFactory()
    {
        return new PublicHeaderFactory(this);
    }

    public PublicHeaderFactory
    getPublicHeaderFactory()
    {
        if (publicHeaderFactory == null) {
            publicHeaderFactory = computePublicHeaderFactory();
        }
        return publicHeaderFactory;
    }

    private PublicHeaderFactory publicHeaderFactory;

    // 
    // -- auxiliary utilities ------------------------
    //

    public SourcePrintStream
    openFile(String name)
    {
        // When a destination directory is configured, the name is taken relative to it.
        if (getConfiguration().getDestDir() != null) {
            name = getConfiguration().getDestDir().getPath() +
            File.separator + name;
        }
        FileOutputStream d;
        try {
            d = new FileOutputStream(name);
        }
        catch (IOException e) {
            // The first open fails when the parent directory is absent; the directories are
            // created and the open is tried once more, and a second failure becomes an Error.
            try {
               new File(new File(name).getParent()).mkdirs();
               d = new FileOutputStream(name);
            }
            catch (IOException e2) {
               throw new Error("Can't open output file");
            }
        }
        // Output is buffered in 4096-byte blocks, so the stream must be closed for the tail of the
        // file to be written.
        return new SourcePrintStream(new BufferedOutputStream(d, 4096));
    }


    private Splicer
    wrapAutoUndef(Syntax pdefine, String itemName, Identifier mName)
    {
        Splicer s = new Splicer(itemName);
        // With auto-undef on, an #undef of the same name comes before the definition, so
        // redefining a macro already defined elsewhere does not clash.
        if (needAutoUndef) {
            Undef u = new Undef(null, mName);
            s.add(u);
        }
        s.add(pdefine);
        return s;
    }

    //
    // -- make CPP lists -----------------------------
    //
    // Not all of these methods should be on this class;
    // when the dust has settled we will shelve these
    // methods somewhere else.
    //


    public static String
    classToClassIndexMacroName(ClassDefinition cls)
    {
        return "JTC_CLASS_IDX_" +
            JavaName.toCPP(cls.getName().toString());
    }

    public static String
    interfaceToInterfaceIndexMacroName(ClassDefinition interf)
    {
        return "JTC_INTERFACE_IDX_" +
            JavaName.toCPP(interf.getName().toString());
    }

    public Syntax[]
    makeClassCPPEnumeration(TranslatedClass[] cls)
    {
        DefineConstant[] vec = new DefineConstant[cls.length];
        // Each class gets its position in the array as its index, so the order of 'cls' fixes the
        // numbering: the third class gets 2.
        for (int i = 0; i < cls.length; i++) {
            ClassDefinition cd = cls[i].getClassDefinition();
            String itemName = classToClassIndexMacroName(cd);
            vec[i] = new DefineConstant(cd.toString(), itemName,
                new IntExpression(0, i));
        }
        return vec;
    }


    public Syntax[]
    makeInterfaceCPPEnumeration(TranslatedClass[] I)
    {
        DefineConstant[] vec = new DefineConstant[I.length];
        // Same numbering rule as for classes: index equals array position.
        for (int i = 0; i < I.length; i++) {
            ClassDefinition cd = I[i].getClassDefinition();
            String itemName = interfaceToInterfaceIndexMacroName(cd);
            vec[i] = new DefineConstant(cd.toString(), itemName,
                new IntExpression(0, i));
        }
        return vec;
    }

    public Syntax
    makePoundDefineConstant(String itemName, Identifier mname, Syntax value)
    {
        DefineConstant pdefine = new DefineConstant(null, mname, value);
        return wrapAutoUndef(pdefine, itemName, mname);
    }


    public Syntax
    makePoundDefineMacro(FieldDefinition mdef)
    {
        PoundDefineMacro pdefine = new PoundDefineMacro(mdef);
        return wrapAutoUndef(pdefine, null, mdef.getName());
    }

    public Syntax
    makePoundDefineMacro(String itemName, Identifier mName,
        Identifier[] arguments, Syntax value)
    {
        PoundDefineMacro pdefine =
            new PoundDefineMacro(null, mName, arguments, value);
        return wrapAutoUndef(pdefine, itemName, mName);
    }

    //
    // -- Accessors ----------------------------------
    //

    public TranslatedClass[]
    getLoadedClasses()
    {
        Stack s = new Stack();
        // Order follows the hashtable's key enumeration, so the resulting array order is not
        // stable between runs.
        for (Enumeration e = loadedBinaryClasses.keys();
            e.hasMoreElements();) {
            ClassDefinition cd = (ClassDefinition) e.nextElement();
            TranslatedClass tc = TranslatedClass.toTranslatedClass(cd);
            s.push(tc);
        }
        TranslatedClass[] result = new TranslatedClass[s.size()];
        s.copyInto(result);
        return result;
    }

    public TranslationConfiguration 
    getTranslationConfiguration()
    {
        return (TranslationConfiguration) getConfiguration();
    }

    public Type
    typeToTargetType(Type ty)
    {
        if (getTranslationConfiguration().wideTypeTranslation()) {
            return EoType.typeWide(ty);
        }
        else {
            return EoType.type(ty);
        }
    }

    public Type[]
    typesToTargetTypes(Type[] tys)
    {
        if (getTranslationConfiguration().wideTypeTranslation()) {
            return EoType.typesWide(tys);
        }
        else {
            return EoType.types(tys);
        }
    }

    // XXX TMP
    protected Vector binaryClasses;

    // XXX TMP
    private static final boolean needAutoUndef = true;

    protected boolean
    isSourceDeclaration(ClassDeclaration cdl)
    {
        return cdl.isDefined() && 
            (cdl.getClassDefinition() instanceof SourceClass);
    }

    protected boolean
    isUnloadedBinaryClass(ClassDefinition cd)
    {
        // True only for a binary class not yet in 'loadedBinaryClasses'; this is what stops
        // loadClassEnclosure from recursing forever on cyclic dependencies.
        return cd != null && 
          (cd instanceof BinaryClass &&                 // is binary
            loadedBinaryClasses.get(cd) == null);       // isn't loaded
    }
            
    public int
    getConstantIndex(String c, int k1)
    {
        // With the transitive closure loaded, indices come from the application's shared constant
        // pool; otherwise the caller's local index 'k1' is kept.
        if (getTranslationConfiguration().loadTransitiveClosure()) {
            return getApplication().getConstantPool().lookup(c);
        }
        else return k1;
    }

    public 
    Translator(String[] command)
    {
        this(new TranslationConfiguration("jvmc", command));
    }

    //
    // -- method bodies ------------------------------
    //

    protected void
    addBinaryClass(ClassDefinition cd)
    {
        loadedBinaryClasses.put(cd, cd);
        binaryClasses.addElement(cd);
    }

    protected void
    collectDefinitionTransitiveBinary(ClassDeclaration cd)
        throws Error, Exception
    {
        // The class is collected into 'binaryClasses' here, while loadClassEnclosure fills
        // 'loadedBinaryClasses' with it and its dependencies.
        ClassDefinition cdef = getClassDefinition(cd); 
        loadClassEnclosure(cd);
        if (cdef != null) {
            // XXX TMP this should be addBinaryClass
            binaryClasses.addElement(cdef);
        }
        else {
            System.out.println(cd + " contains no definition");
        }
    }


    protected void
    collectDefinitionTransitiveSource(ClassDeclaration cd)
        throws Error, Exception
    {
    }

    /*
     * Collect all of the definitions we know about.
     *
     * 'transitiveClosure' is off, local definitions only
     * XXX do not care about source classes
     * 'transitiveClosure' is on
     * XXX 'needToCompileClasses' is not empty does not make any sense
     */
    protected void
    collectDefinitions()
        throws Error, Exception
    {
        if (getTranslationConfiguration().loadTransitiveClosure()) {
           collectDefinitionsTransitiveRecursiveStyle();
        }
        else collectDefinitionsNonTransitive();

        ModuleSpecification ms = getTranslationConfiguration().getModuleSpecification();
        if (ms != null){
			// With a module specification, every class it names must have been loaded; any
			// difference in count aborts with an Error.
			if (loadedBinaryClasses.size() !=
                            ms.getEnv().getClassNames().length) {
                   throw new Error("Can not load class");
			}
        }
    }

    protected void
    collectDefinitionsNonTransitive()
        throws Error, Exception
    {
        // 'transitive closure' is off, 
        // process only the items which are on the command line, 
        // binary classes specified in source files, 
        // and namespaces => binary packages.
        for (Enumeration e = getEnv().getClasses(); e.hasMoreElements();) {
            ClassDeclaration cd = (ClassDeclaration)(e.nextElement());
            // Undefined declarations are skipped; each defined one goes into both tables, so their
            // sizes match in this mode.
            if (cd.isDefined()){
                if (cd.getClassDefinition() instanceof SourceClass){
                }
                ClassDefinition cdef = cd.getClassDefinition(getEnv());
                if (cdef != null) {
                    binaryClasses.addElement(cdef);
                    loadedBinaryClasses.put(cdef, cdef);
                }
            }
        }
    }

    protected void
    collectDefinitionsTransitiveRecursiveStyle()
        throws Error, Exception
    {
        // 'transitive closure' is on,
        // process only the items which are on the command line, 
        // binary classes specified in source files, 
        // and namespaces => binary packages.
        for (Enumeration e = getEnv().getClasses(); e.hasMoreElements();) {
            ClassDeclaration cd = (ClassDeclaration)(e.nextElement());
            System.out.println("-- collectDefinitions decl: " + cd.getName());
            // Source declarations take the source path, and everything else is treated as binary.
            if (isSourceDeclaration(cd)) {
                collectDefinitionTransitiveSource(cd);
            }
            else {
                collectDefinitionTransitiveBinary(cd);
            }
        }
    }

	//
	// -- run the translator -----------------------------
	//

    /**
     * Top level entry for emitting all files that 
     * pop out after processing.
     */
    public void
    emit(SourceFile cfile)
    {
        emit(cfile, "End Of File ");
    }


    /**
     * Emit a file given its tree and its comment trailer
     */
    public void
    emit(SourceFile cfile, String comment)
    {
        if (cfile != null) {
            // Tree dumping happens before printing and does not depend on whether C source is
            // written.
            if (getTranslationConfiguration().dumpCCodeTree() &&
                cfile != null) {
                TracingSyntaxWalker tw = new TracingSyntaxWalker();
                tw.follow(cfile);
            }
            if (getTranslationConfiguration().emitNativeCode()) {
                // XXX call native compiler
            }

            if (getTranslationConfiguration().emitCSource()) {
                SourcePrintStream fs = openFile(cfile.getName());
                cfile.print(fs);
                // With a null trailer the file ends with an indent instead of a rule comment.
                if (comment != null) {
                    new RuleComment(comment+cfile.getName()).print(fs);
                }
                else fs.indent();
                fs.close();
            }
        }
    }

    /**
     * emit a set of classes that are considered 'fragile' by
     * this compilation.
     */
    public void
    emitFragileSet(String setFileName)
    {
        PrintStream ps = openFile(setFileName);
        // Writes one significant class definition per line, in enumeration order.
        for (Enumeration e = getTranslationConfiguration().getTranslationEnvironment()
                .getSignificantClassDefinitions();
            e.hasMoreElements();) {
            ps.println(e.nextElement().toString());
        }
        ps.close();
    }

    void
    initialize()
    {
        // Must run before any function definitions are built so private functions get the static
        // keyword.
        FunctionDefinition.setPrivateModifier(OCCSNames.keywordStatic);
    }

    /**
     * Load the binary class for 'cd' as necessary (that is, if it isn't already
     * there) along with all of its dependencies, recursively.
     * Every binary class loaded this way is collected into the
     * 'loadedBinaryClasses' table.
     */
    public void
    loadClassEnclosure(ClassDeclaration cd)
    {
        ClassDefinition cdef = getClassDefinition(cd);
        if (cdef == null) {
            return;
        }
        else 
        if (isUnloadedBinaryClass(cdef)) {
            // The class is put into the table before its dependencies are visited, so a dependency
            // cycle reaching it again stops at isUnloadedBinaryClass.
            loadedBinaryClasses.put(cdef, cdef);
            for (Enumeration deps = ((BinaryClass) cdef).getDependencies();
                 deps.hasMoreElements();) {
                ClassDeclaration d =
                    (ClassDeclaration) deps.nextElement();
                loadClassEnclosure(d);
            }
           return;
        }
        else return;
    }

    //
    // -- host command and operator entry to the above -------
    //

    public void
    output(String toBeSent)
    {
        getEnv().output(toBeSent);
    }


    /**
     * A class that can't be loaded from the class path is reported with the usage text.
     */
    protected void
    loadBinaryClass(ClassDeclaration cd)
    {
        super.loadBinaryClass(cd);
        if (cd.getClassDefinition() == null) {
            TranslationConfiguration cfg = getTranslationConfiguration();
            cfg.error("class " + cd.getName() + " not found on the class path " +
                cfg.getClassPath());
            cfg.usage();
            cfg.exit();
        }
    }

    protected void
    parseModuleSpecificarion()
        throws Error, Exception
    {
        TranslationConfiguration cfg = getTranslationConfiguration();
        String name = cfg.getModuleName();
        if (name != null) {
            ModuleSpecification  modspec = new ModuleSpecification(name, this);
            cfg.setModuleSpecification(modspec);
            Identifier[] sourceFiles = modspec.parse();
            if (sourceFiles != null) {
                for (int i = 0; i < sourceFiles.length; i++) {
                    parseClassFile(sourceFiles[i].toString());
                }
                // the module's makefiles, package files and class init tables (ncfp, config.txt,
                // ncdll), before a name is mapped, as they may set the -timestamp of the names
                new ModuleMakefiles(sourceFiles, this).generate();
            }
        }
    }

    //
    // -- top level driver functions ------------------
    //

    protected void
    processTasks()
        throws Error, Exception
    {
        // Order matters: setup first, then the module file, whose listed class files must be
        // parsed before the base processing collects definitions.
        initialize();

        parseModuleSpecificarion();

        super.processTasks();

        statistics();

        // Application translation runs only when an application was set, as translate() does.
        if (getApplication() != null) {
            getApplication().translate(this);
        }


        if (getTranslationConfiguration().emitFragileSet()) {
            emitFragileSet("fragile-set.lst");
        }

        getNameMapper().dumpStatistics(this);

        // Printed a second time so the counts after translation can be compared with those before.
        statistics();
    }

    public void
    setApplication(Application x)
    {
        application = x;
    }

    //
    // -- statistics ----------------------------------
    //

    private void
    statistics()
    {
        System.out.println("-- TranslationConfiguration statistics --");

        System.out.println("--   loaded binary total: " +
            loadedBinaryClasses.size());
        System.out.println("--   pushed binary total: " +
            binaryClasses.size());
    }

    //
    // -- thread of control ------------------------
    //

	/**
	 * Sets the application to translate and runs the translator.
	 */
	public void
	translate(Application application)
	{
        setApplication(application);

        run();
	}
}
