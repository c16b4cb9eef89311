package oracle.aurora.ncomp.jvmc;

import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.cpp.Include;
import oracle.aurora.ncomp.tree.cpp.PoundInclude;

/**
 * A class as the translator sees it: its members, each with its translation state (a
 * TranslatedMethod or InstanceMethod per method, a TranslatedField per variable), and what the
 * translation of its methods collects for its headers: the aliases of the names its C file
 * uses, the methods it calls, the fields and classes it uses, its inline cache.  translate
 * writes the class's C file, with a C function per method, and its public and private headers.
 */
public class TranslatedClass {

    //
    // The translated class of each class definition
    //
    private static Hashtable translatedClasses = new Hashtable();

    public static TranslatedClass toTranslatedClass(ClassDefinition cd) {
	return (cd == null) ? null : (TranslatedClass) translatedClasses.get(cd);
    }

    /**
     * The translated class of a declaration, its class loaded if need be; null when it can't be.
     */
    public static TranslatedClass toTranslatedClass(ClassDeclaration cd, Translator translator) {
	return toTranslatedClass(translator.getClassDefinition(cd));
    }

    private ClassDefinition classDefinition;
    private TranslatedMethod[] allMethods;
    private InstanceMethod[] instanceMethods;
    private TranslatedMethod[] classMethods;
    private FieldDefinition[] instanceFields;
    private FieldDefinition[] classFields;

    /**
     * The members get their translation state; the methods are numbered in the order of the class
     * (their class array index).
     */
    public TranslatedClass(ClassDefinition classDefinition) {
	this.classDefinition = classDefinition;
	translatedClasses.put(classDefinition, this);
	Vector all = new Vector(), instance = new Vector(), statics = new Vector();
	Vector instanceVars = new Vector(), staticVars = new Vector();
	for (FieldDefinition f = classDefinition.getFirstField(); f != null; f = f.getNextField()) {
	    if (f.isMethod()) {
		if (f.isStatic()) {
		    TranslatedMethod tm = new TranslatedMethod(f, all.size(), this);
		    statics.addElement(tm);
		    all.addElement(tm);
		} else {
		    InstanceMethod im = new InstanceMethod(f, all.size(), this);
		    instance.addElement(im);
		    all.addElement(im);
		}
	    } else {
		new TranslatedField(f, this);
		(f.isStatic() ? staticVars : instanceVars).addElement(f);
	    }
	}
	allMethods = new TranslatedMethod[all.size()];
	all.copyInto(allMethods);
	instanceMethods = new InstanceMethod[instance.size()];
	instance.copyInto(instanceMethods);
	classMethods = new TranslatedMethod[statics.size()];
	statics.copyInto(classMethods);
	instanceFields = new FieldDefinition[instanceVars.size()];
	instanceVars.copyInto(instanceFields);
	classFields = new FieldDefinition[staticVars.size()];
	staticVars.copyInto(classFields);
    }

    public ClassDefinition getClassDefinition() { return classDefinition; }

    public TranslatedMethod[] getAllMethods() { return allMethods; }
    public InstanceMethod[] getInstanceMethods() { return instanceMethods; }
    public TranslatedMethod[] getClassMethods() { return classMethods; }
    public FieldDefinition[] getInstanceFields() { return instanceFields; }
    public FieldDefinition[] getClassFields() { return classFields; }

    //
    // What the translation of the methods collects
    //
    private Aliases aliases = new Aliases();
    public Aliases getAliases() { return aliases; }

    private InlineCache inlineCache = new InlineCache();
    public InlineCache getInlineCache() { return inlineCache; }

    private MethodCallInfo methodCallInfo = new MethodCallInfo();
    public MethodCallInfo getMethodCallInfo() { return methodCallInfo; }

    private FieldAccessInfo fieldAccessInfo = new FieldAccessInfo();
    public FieldAccessInfo getFieldAccessInfo() { return fieldAccessInfo; }

    private ClassRefInfo classRefInfo = new ClassRefInfo();
    public ClassRefInfo getClassRefInfo() { return classRefInfo; }

    /**
     * A class of a module that runs with its definer's rights (see TranslationEnvironment).
     */
    private boolean isDefiners = false;
    public boolean isDefiners() { return isDefiners; }
    public void isDefiners(boolean value) { isDefiners = value; }

    //
    // Names
    //

    /**
     * The class name as a C name ("p.A" gives "p_A"), which its init functions start with.
     */
    public String getPName() {
	return JavaName.toC(classDefinition.getName().toString());
    }

    /** The name of the class's C file, without ".c" ("p.A$B" gives "p_A-B"). */
    public String getOutputCSourceFileName(Translator translator) {
	return translator.getNameMapper().classOutputFileNameRoot(classDefinition).toString();
    }

    /** The names of the class's headers, without ".h". */
    public String getOutputPublicHeaderFileName(Translator translator) {
	return getOutputCSourceFileName(translator) + "-public";
    }

    public String getOutputPrivateHeaderFileName(Translator translator) {
	return getOutputCSourceFileName(translator) + "-private";
    }

    public Identifier getVirtualTableInitFuncName() {
	return Identifier.lookup(JavaName.toC(getPName() + "__initVtbl"));
    }

    /**
     * The declarations that the files of other classes need, made when the class is translated:
     * the class's entry point (see ByNeedPrivateHeader), which the tables of the translated
     * classes name.
     */
    private Splicer externals = null;
    public Syntax getExternals() { return externals; }

    protected Splicer makeExternals(Translator translator) {
	Splicer s = new Splicer("External declarations");
	s.add(new SourceField(translator.getEnv(), null, null, 0,
	    Type.tMethod(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_ptr_to_fptr_generic;"),
		new TypeStack(1).push(RuntimeType.context).toArray()),
	    translator.getNameMapper().classFptrFunc(classDefinition),
	    new IdentifierStack(1).push(RuntimeNames.contextVariableName).toArray(),
	    new IdentifierStack(0).toArray(),
	    null));
	return s;
    }

    //
    // Instance layout
    //
    private FieldDefinition[] allInstanceFields = null;
    private boolean instanceLayoutIsAvailable = false;

    /**
     * The instance fields of the class and of its superclasses, those of the superclasses first.
     * The layout is available when all the superclasses could be loaded.
     */
    public FieldDefinition[] getAllInstanceFields(Translator translator) {
	if (allInstanceFields == null)
	    allInstanceFields = computeAllInstanceFields(translator);
	return allInstanceFields;
    }

    protected FieldDefinition[] computeAllInstanceFields(Translator translator) {
	Vector fields = new Vector();
	instanceLayoutIsAvailable = true;
	ClassDeclaration superClass = classDefinition.getSuperClass();
	if (superClass != null) {
	    TranslatedClass stc = toTranslatedClass(superClass, translator);
	    if (stc == null) {
		instanceLayoutIsAvailable = false;
	    } else {
		FieldDefinition[] inherited = stc.getAllInstanceFields(translator);
		instanceLayoutIsAvailable = stc.instanceLayoutIsAvailable();
		for (int i = 0; i < inherited.length; i++)
		    fields.addElement(inherited[i]);
	    }
	}
	for (int i = 0; i < instanceFields.length; i++)
	    fields.addElement(instanceFields[i]);
	FieldDefinition[] result = new FieldDefinition[fields.size()];
	fields.copyInto(result);
	return result;
    }

    public boolean instanceLayoutIsAvailable() { return instanceLayoutIsAvailable; }

    //
    // Method tables
    //
    private MethodTable virtualTable = null;
    public MethodTable getVirtualTable() { return virtualTable; }

    public void ensureVirtualMethodTable(Translator translator) {
	if (virtualTable == null)
	    virtualTable = computeVirtualMethodTable(translator);
    }

    /**
     * The superclass's table, the class's instance methods (constructors and private methods
     * aside) overriding its slots or opening new ones; each method learns its slot.
     */
    protected MethodTable computeVirtualMethodTable(Translator translator) {
	MethodTable table = new MethodTable();
	ClassDeclaration superClass = classDefinition.getSuperClass();
	if (superClass != null) {
	    TranslatedClass stc = toTranslatedClass(superClass, translator);
	    if (stc == null) {
		table.isValid(false);
	    } else {
		stc.ensureVirtualMethodTable(translator);
		table = new MethodTable(stc.getVirtualTable());
	    }
	}
	for (int i = 0; i < instanceMethods.length; i++) {
	    FieldDefinition m = instanceMethods[i].getMethod();
	    if (m.isConstructor() || m.isPrivate())
		continue;
	    int slot = table.indexOf(m);
	    if (slot < 0) {
		slot = table.size();
		table.extend(instanceMethods[i]);
		instanceMethods[i].isBaseMethod(true);
	    } else {
		table.override(m);
	    }
	    instanceMethods[i].setVirtualTableOffset(slot);
	}
	return table;
    }

    private ClassInterfaceInfo interfaceInfo = null;

    /**
     * The tables of the methods of the class's interfaces (those loaded), which the class's
     * methods implement.
     */
    public ClassInterfaceInfo getInterfaceInfo() {
	if (interfaceInfo == null) {
	    interfaceInfo = new ClassInterfaceInfo();
	    ClassDeclaration[] interfaces = classDefinition.getInterfaces();
	    for (int i = 0; interfaces != null && i < interfaces.length; i++) {
		TranslatedClass itc = toTranslatedClass(interfaces[i].getClassDefinition());
		if (itc != null)
		    interfaceInfo.add(itc.getInstanceMethods());
	    }
	    interfaceInfo.map(instanceMethods);
	}
	return interfaceInfo;
    }

    //
    // Translation
    //

    /**
     * Translates the methods, then writes the class's headers, which tell what the methods'
     * code uses, and the C file, which includes them and holds a function per method.
     */
    public void translate(Translator translator) {
	TranslationConfiguration config = translator.getTranslationConfiguration();
	for (int i = 0; i < allMethods.length; i++)
	    allMethods[i].translate(translator);

	CFile file = new CFile(getOutputCSourceFileName(translator),
	    "translated methods of " + classDefinition + ".",
	    "Contains a C function for each method of " + classDefinition + ",\n" +
	    "translated from its byte code.");
	file.add(new Include("common RTL headers", Application.commonIncludeFileName));
	if (externals == null)
	    externals = makeExternals(translator);
	if (config.emitHeaderFiles()) {
	    PublicHeader publicHeader = translator.makePublicHeader(this);
	    PrivateHeader privateHeader = translator.makePrivateHeader(this);
	    file.add(new PoundInclude(null, getOutputPublicHeaderFileName(translator)))
		.add(new PoundInclude(null, getOutputPrivateHeaderFileName(translator)));
	    translator.emit(publicHeader.getFile());
	    translator.emit(privateHeader.getFile());
	}
	for (int i = 0; i < allMethods.length; i++)
	    if (allMethods[i].isTranslated())
		file.add(allMethods[i].getFunction());
	translator.emit(file);

	if (config.cleanUp())
	    for (int i = 0; i < allMethods.length; i++)
		allMethods[i].releaseResources(translator);
    }
}
