/*
 * Turns the module's class list into the build files that go with translation: make include files,
 * a cleanup script, per-package .cfg, .export and .objs files, and the class init tables. The
 * constructor reads OBJ_EXT, LIB_PATH, BUILD_DIR and TIMESTAMP from the translator's environment,
 * and generate() then runs each emitter in a fixed order, each one opening its output through
 * translator.openFile. List files are built as expression trees, an assignment to an array, and
 * printed with printFakeMakefileSyntax, which rewrites the Java-style text into make syntax. The
 * per-package emitters share one lazily built table of classes grouped by package, and the .cfg
 * pass also checks a lazily read set of definer's rights classes.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourceFile;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.AssignBitOrExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.documentation.Documentation;

public class ModuleMakefiles {
    Identifier[] classes;
    Translator translator;
    String objFileExtension;
    String libPath;
    String buildDir;
    String objDirPath;

    public ModuleMakefiles(Identifier[] classes, Translator translator) {
        this.classes = classes;
        this.translator = translator;
        objFileExtension = (String)translator.getEnv().getValue("OBJ_EXT");
        libPath = (String)translator.getEnv().getValue("LIB_PATH");
	buildDir = (String)translator.getEnv().getValue("BUILD_DIR");

        // Joined with no separator, so buildDir follows libPath directly; object paths are then
        // built as objDirPath/name.ext.
        objDirPath = libPath+buildDir;

	/* check for explicit timestamp request */
        maybeTimestamp();
    }

    /**
     * An absent or empty TIMESTAMP leaves the configuration's timestamp alone; the literal YES
     * becomes the current time in milliseconds written as hex, and any other value is used as
     * given.
     */
    void maybeTimestamp() {
	String ts = (String)translator.getEnv().getValue("TIMESTAMP");

	if (ts != null && ts.length() > 0) {
	    if (ts.equals("YES")) {
		ts = Long.toHexString(System.currentTimeMillis());
	    }
	    translator.getTranslationConfiguration().setTimestamp(ts);
	}
    }

    /**
     * The .cfg pass comes first because it also collects the names that go into
     * package-config-specs.mk; the timestamp file reads the value that maybeTimestamp set in the
     * constructor.
     */
    public void generate() {
	emitPerPackageModuleFiles();
	emitPerPackageFptrListFile();
	emitPerPackageObjFileList();

        generateSourceFileList("module-source-list.mk");

	generateTimestampFile("timestamp.mk");

        // The file name carries buildDir, so each build directory gets its own prelinked object
        // list.
        generatePrelinkedClassFileList("module-prelinked-objs."+buildDir);

	generateClassInitTables();
    }

    /**
     * Builds working-directory\Name.obj paths, with a fixed backslash and .obj suffix that do not
     * depend on OBJ_EXT, and writes them as PRELINKED_OBJ_LIST.
     */
    void generateBinaryFileList(String fileHandle) {
        String dirPath = System.getProperty("user.dir");
        Expression[] filenames = new Expression[classes.length];

        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                Identifier className = classes[i];

                Identifier shortPath = Identifier.lookup(""+dirPath+"\\"+className.getName()+".obj");

                filenames[i] = new IdentifierExpression(0, shortPath);
            }
        }

        emitListDefMakeIncludeFile(fileHandle, "PRELINKED_OBJ_LIST", filenames);
    }

    final
    void pushObjectPathname(ExpressionStack stack, String name)
    {
	Identifier ptr = makeObjectPathname(name);
	stack.push(new IdentifierExpression(0, ptr));
    }

    final
	Identifier makeObjectPathname(String name)
    {
	// Example: objDirPath lib/opt, name ncfp and extension o give the identifier lib/opt/ncfp.o.
	return Identifier.lookup(""+objDirPath+"/"+name+"."+objFileExtension);
    }

    /**
     * One list drives both outputs: cleanup-objs.sh gets an rm -f line for each object, and the
     * include file appends the objects to OBJLIST.
     */
    void generatePrelinkedClassFileList(String fileHandle, Expression[] filenames) {
	emitCleanupScript("cleanup-objs.sh", filenames);
	emitAppendListDefMakeIncludeFile(fileHandle, "OBJLIST", filenames);
    }
    
    void generatePrelinkedClassFileList(String fileHandle) {
        // The capacity is two above the class count because the ncfp and ncdll objects head the
        // list, followed by one object per class in classes order.
        ExpressionStack filenames = new ExpressionStack(classes.length+2);

	pushObjectPathname(filenames, "ncfp");
	pushObjectPathname(filenames, "ncdll");

        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                Identifier className = classes[i];

		pushObjectPathname(filenames, classNameToFileName(className));
	    }
	}

        generatePrelinkedClassFileList(fileHandle, filenames.toArray());
    }

    void generateLibListingFile(String fileHandle) {
        Expression[] filenames = new Expression[classes.length];

        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                Identifier className = classes[i];

                // Unlike the other lists, these are bare output file names with a fixed .obj
                // suffix and no object directory.
                Identifier shortPath = Identifier.lookup(""+classNameToFileName(className)+".obj");

                filenames[i] = new IdentifierExpression(0, shortPath);
            }
        }

        emitListDefMakeIncludeFile(fileHandle, filenames);
    }

    void generateSourceFileList(String fileHandle) {
        Expression[] filenames = new Expression[classes.length];

        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                Identifier className = classes[i];

                // Each class maps to its translated C file name; an output name Foo becomes Foo.c.
                filenames[i] = new IdentifierExpression(0, classNameToMakefileSourceListName(className));
            }
        }

        emitListDefMakeIncludeFile(fileHandle, "JVMC_C_FILE_LIST", filenames);
    }

    void generateTimestampFile(String fileHandle) {
        // The two entries print as one make value, so NCOMP_TIMESTAMP_FLAG holds -timestamp
        // followed by the configured timestamp.
        Identifier flagId = Identifier.lookup("-timestamp");
        Identifier tsId = Identifier.lookup(""+
		translator.getTranslationConfiguration().getTimestamp());

	Expression flagEx = new IdentifierExpression(0, flagId);
	Expression tsEx = new IdentifierExpression(0, tsId);

        emitListDefMakeIncludeFile(fileHandle, "NCOMP_TIMESTAMP_FLAG", new Expression[] { flagEx, tsEx });
    }

    Identifier classNameToMakefileSourceListName(Identifier className) {
        return Identifier.lookup(""+classNameToFileName(className)+".c");
    }

    protected String classNameToFileName(Identifier className) {
	return translator.getNameMapper().classOutputFileNameString(className);
    }

    /**
     * Builds the tree ID = {a, b}; printFakeMakefileSyntax then turns the braces and commas into
     * spaces, which leaves the make assignment ID = a b.
     */
    private Expression makeListDefinition(String id, Expression[] items) {
        Identifier va = Identifier.lookup(""+id);
        Expression ex = new AssignExpression(0, new IdentifierExpression(0, va),
                                             new ArrayExpression(0, new ExpressionStack(1).push(items).toArray()));
        return ex;
    }

    /**
     * Builds OBJLIST |= {$(OBJLIST), a, b}. Once printed, '|' becomes ':' and the braces and
     * commas become spaces, giving OBJLIST := $(OBJLIST) a b, which appends to any earlier value.
     */
    private Expression makeAppendListDefinition(String id, Expression[] items) {
        Identifier id1 = Identifier.lookup(""+id);
        Identifier id2 = Identifier.lookup("$("+id+")");
        Expression ex = new AssignBitOrExpression(0, new IdentifierExpression(0, id1),
                                                  new ArrayExpression(0, new ExpressionStack(2).push(new IdentifierExpression(0, id2)).push(items).toArray()));
        return ex;
    }

    protected void emitListDefMakeIncludeFile(String fileHandle, String id, Expression[] items) {
        emitIncludeFile(fileHandle, makeListDefinition(id, items));
    }

    protected void emitAppendListDefMakeIncludeFile(String fileHandle, String id, Expression[] items) {
        emitIncludeFile(fileHandle, makeAppendListDefinition(id, items));
    }

    /**
     * Each of these include files holds exactly one definition line, and the stream is closed once
     * it is written.
     */
    private void emitIncludeFile(String fileHandle, Expression ex) {
        PrintStream out = translator.openFile(fileHandle);

	out.println(printFakeMakefileSyntax(ex));

        out.close();
    }

    /**
     * Writes one rm -f line per item, using the same make rendering, so a path containing braces,
     * commas or '|' is altered here the same way as in the lists.
     */
    protected void emitCleanupScript(String fileHandle, Expression[] items)
    {
	PrintStream out = translator.openFile(fileHandle);

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                Node p = items[i];

		out.println("rm -f "+printFakeMakefileSyntax(p));
	    }
	}
        out.close();
    }

    /**
     * Prints each node as plain Java-style syntax on its own line, without the brace and comma
     * rewriting that printFakeMakefileSyntax applies.
     */
    void emitListDefMakeIncludeFile(String fileHandle, Syntax[] listDef) {
        SourcePrintStream out = translator.openFile(fileHandle);

	out.setLineBreak(" \\\n");

	if (listDef != null) {
	    for (int i = 0; i < listDef.length; i++) {
		Syntax p = listDef[i];

		p.print(out);
		out.print('\n');
	    }
	}

        out.close();
    }

    /**
     * Renders any node into a string through an in-memory SourcePrintStream, then maps the Java
     * punctuation onto make syntax.
     */
    String printFakeMakefileSyntax(Syntax s)
    {
	ByteArrayOutputStream rc = new ByteArrayOutputStream();
	SourcePrintStream out = new SourcePrintStream(rc);

	// Each wrap is written as a space, backslash and newline, so a long list stays one logical
	// make line.
	out.setLineBreak(" \\\n");
	// file names and paths print whole, not as the name after their last '.'
	out.printIdentifiers = SourcePrintStream.QUALIFIED;
	// With a maximum column this small, almost any output passes the limit, so wrapping is left to
	// the printer wherever it may break.
	out.setMaxColumn(2);

	s.print(out);

	// Braces and commas become spaces and '|' becomes ':', which turns array syntax into a
	// space-separated list and |= into :=; these characters are rewritten anywhere in the text,
	// file names included.
	return rc.toString().replace('{', ' ').replace('}', ' ').replace(',', ' ').replace('|', ':');
    }

    //
    // pre-translate registered classes and then generate the table
    // which references their static initializers
    //
    void generateClassInitTables()
    {
        // Filled in classes order, each entry wrapping the binary class that is found by the
        // class's string name in the translator's environment.
        TranslatedClass[] xcls = new TranslatedClass[classes.length];

        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                Identifier className = classes[i];

		xcls[i] = new TranslatedClass(XrefBinaryClass.lookup(className.toString(), translator.getEnv()));
            }
        }

	new PreTranslatedClassInitTablesBuilder(xcls, translator).build();
    }

    /* Per package module info */
    private static Identifier unnamedPackage = Identifier.lookup("UnnamedPackage");
    /**
     * Caches the package grouping: it is built on first use and never rebuilt, so later changes to
     * classes are not seen.
     */
    private Hashtable packages = null;

    public Hashtable getPackages() {
	if (packages == null) {
	    packages = computePackages();
	}
	return packages;
    }

    /**
     * Maps each package qualifier to a Stack of its class identifiers in classes order; for
     * example a.b.C and a.b.D share the key a.b, while a top-level X goes under UnnamedPackage. A
     * class listed twice is pushed twice.
     */
    protected Hashtable computePackages() {
	Hashtable pkgs = new Hashtable();

        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                Identifier className = classes[i];
		Identifier qualifier = className.getQualifier();

		if (qualifier == Constants.idNil) {
		    qualifier = unnamedPackage;
		}

		Object stackObj = pkgs.get(qualifier);
		if (stackObj == null) {
		    stackObj = new Stack();
		    pkgs.put(qualifier, stackObj);
		}

		Stack stack = (Stack)stackObj;
		stack.push(className);
            }
	}

	return pkgs;
    }

    /**
     * Set of definer's rights class names, each mapped to itself, read once on first use.
     */
    private Hashtable definersClassList = null;

    public Hashtable getDefinersClassList() {
	if (definersClassList == null) {
	    definersClassList = computeDefinersClassList();
	}
	return definersClassList;
    }

    /**
     * Reads definers.classes from a path relative to libPath. Token '/' characters become '.', so
     * a/b/C is stored as a.b.C to match class identifiers. Any failure is printed to System.out
     * and whatever was read so far is returned, possibly an empty table; the stream is closed in
     * every case.
     */
    protected Hashtable computeDefinersClassList() {
	String defCls =
	    new StringBuffer().append(libPath)
	    .append("../../utl/dumpclasses/definers.classes")
	    .toString();
	Hashtable dcl = new Hashtable();
	FileInputStream fis = null;

	try {
	    fis = new FileInputStream(defCls);
	    BufferedReader rdr = new BufferedReader(new InputStreamReader(fis));
	    StreamTokenizer stk = new ClassNameStreamTokenizer(rdr);

	    while (stk.nextToken() != StreamTokenizer.TT_EOF) {
		Identifier id = Identifier.lookup(stk.sval.replace('/', '.'));
		dcl.put(id, id);
	    }
	} catch (Exception e) {
	    e.printStackTrace(System.out);
	} finally {
	    if (fis != null) {
		try {
		    fis.close();
		} catch (Exception e) {
		}
	    }
	}

	return dcl;
    }

    /**
     * Writes one .cfg source file per package and collects the file names. Packages are visited in
     * the Hashtable's enumeration order, not in classes order.
     */
    void emitPerPackageModuleFiles() {
	Enumeration enu = getPackages().keys();
	BatchEnvironment env = translator.getEnv();
	Stack cStack = new Stack();

	while (enu.hasMoreElements()) {
	    Object obj = enu.nextElement();

	    if (obj != null && obj instanceof Identifier) {
		Identifier cid = (Identifier)obj;
		Identifier pkg = cid;

		/* Reset package value */
		if (pkg == unnamedPackage) {
		    // Classes without a package get no package declaration, but the key UnnamedPackage
		    // still names the file.
		    pkg = null;
		}

		obj = getPackages().get(obj);

		if (obj != null && obj instanceof Stack) {
		    Stack stk = (Stack)obj;
		    // Example: package java.util gives java-util.cfg, and the unnamed group gives
		    // UnnamedPackage.cfg.
		    String cName = cid.toString().replace('.', '-')+".cfg";

		    cStack.push(cName);

		    SourceFile sfile = new SourceFile(cName, (Documentation)null);

		    /* Loop through list of classes */
		    Enumeration eenu = stk.elements();

		    while (eenu.hasMoreElements()) {
			obj = eenu.nextElement();

			if (obj != null && obj instanceof Identifier) {
			    Identifier cidref = (Identifier)obj;
			    // Only the last part of the name is kept; the generated class gets this simple
			    // name under oracle.aurora.ncomp.jvmc.
			    Identifier cname = cidref.getName();

			    /*
			     * The generated class gets:
			     * 1. package (if non-empty, on the first class only)
			     * 2. no documentation
			     * 3. parent class/interfaces: java.lang.Object+nothing
			     */

			    SourceClass sclass =
				new SourceClass(env,
						0,
						new ClassDeclaration(
						    Identifier.lookup(
							Identifier.lookup(
							    Identifier.lookup(
								Identifier.lookup(
								    Identifier.lookup("oracle"),
								        Identifier.lookup("aurora")),
									Identifier.lookup("ncomp")),
							Identifier.lookup("jvmc")),
							cname)),
						new Documentation("generated"),
						0,
						new ClassDeclaration(
						    Identifier.lookup(
							Identifier.lookup(
							    Identifier.lookup("java"),
							    Identifier.lookup("lang")),
						        Identifier.lookup("Object"))),
						new ClassDeclarationStack(0).toArray(),
						null,
						Identifier.lookup(
						    Identifier.lookup(
							Identifier.lookup(
						            Identifier.lookup(
								Identifier.lookup("oracle"), 
								    Identifier.lookup("aurora")),
								Identifier.lookup("ncomp")),
						    Identifier.lookup("jvmc"))));

			    // Drops the generated documentation passed to the constructor; clearing pkg
			    // afterwards is what keeps every later class in the file from also carrying the
			    // package.
			    sclass.setDocumentation(null);
			    sclass.setClassPackage(pkg);
			    pkg = null;

			    /* Record if we're dealing with a definers rights class */
			    if (getDefinersClassList().get(cidref) != null) {
				sclass.add(new SourceField(0, null, " this is a definer's rights class", 0,
							   Type.tType("Z"), Identifier.lookup("isDefinersRights"),
							   null, null, new BooleanExpression(0, true)));
			    }

			    sfile.add(sclass);
			}
		    }

		    // The whole package is emitted as one file once all its classes have been added.
		    translator.emit(sfile, "all classes ");
		}
	    }
	}

	// Copies the collected .cfg names into an array, in the order the packages were visited.
	String cl[] = new String[cStack.size()];
	cStack.copyInto(cl);

	generatePerPackConfigList(cl);
    }

    /**
     * Writes a .export file per package that lists the name mapper's fptr function identifier for
     * each class, one per line, in the package's class order.
     */
    void emitPerPackageFptrListFile() {
	Enumeration enu = getPackages().keys();

	while (enu.hasMoreElements()) {
	    Object obj = enu.nextElement();

	    if (obj != null && obj instanceof Identifier) {
		Identifier cid = (Identifier)obj;

		obj = getPackages().get(obj);

		if (obj != null && obj instanceof Stack) {
		    Stack stk = (Stack)obj;
		    String cName = cid.toString().replace('.', '-')+".export";

		    /* Loop through list of classes */
		    Enumeration eenu = stk.elements();
		    IdentifierStack idStack = new IdentifierStack(stk.size());

		    while (eenu.hasMoreElements()) {
			obj = eenu.nextElement();

			if (obj != null && obj instanceof Identifier) {
			    Identifier cidref = (Identifier)obj;

			    // Resolves the identifier to its declaration in the translator's environment so
			    // the name mapper can work from the binary class.
			    XrefBinaryClass bc = XrefBinaryClass.lookup(translator.getEnv().getClassDeclaration(cidref));

			    idStack.push(translator.getNameMapper().classFptrFunc(bc));
			}
		    }

		    PrintStream out = translator.openFile(cName);

		    /* write it out */

		    Identifier[] arr = idStack.toArray();

		    if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
			    out.println(arr[i].toString());
			}
		    }
		    out.close();
		}
	    }
	}
    }

    /* Emit per-package list of object files */
    void emitPerPackageObjFileList() {
	// Writes a .objs file per package with one object pathname per line, under objDirPath and with
	// OBJ_EXT, in the package's class order.
	Enumeration enu = getPackages().keys();

	while (enu.hasMoreElements()) {
	    Object obj = enu.nextElement();

	    if (obj != null && obj instanceof Identifier) {
		Identifier cid = (Identifier)obj;

		obj = getPackages().get(obj);

		if (obj != null && obj instanceof Stack) {
		    Stack stk = (Stack)obj;
		    String cName = cid.toString().replace('.', '-')+".objs";

		    /* Loop through list of classes */
		    Enumeration eenu = stk.elements();
		    ExpressionStack exStack = new ExpressionStack(stk.size());

		    while (eenu.hasMoreElements()) {
			obj = eenu.nextElement();

			if (obj != null && obj instanceof Identifier) {
			    Identifier cidref = (Identifier)obj;

			    XrefBinaryClass bc = XrefBinaryClass.lookup(translator.getEnv().getClassDeclaration(cidref));

			    // The name mapper supplies the file name root, and pushObjectPathname adds the
			    // directory and the extension.
			    pushObjectPathname(exStack, translator.getNameMapper().classOutputFileNameRoot(bc).toString());
			}
		    }

        	    PrintStream out = translator.openFile(cName);

		    /* write it out */

		    Expression[] arr = exStack.toArray();

		    if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
			    // Printed through the make rewriting, so each line holds a bare path.
			    out.println(printFakeMakefileSyntax(arr[i]));
			}
		    }
		    out.close();
		}
	    }
	}
    }

    /**
     * Each .cfg name is appended to PACKAGE_CONFIGS in package-config-specs.mk, for example
     * PACKAGE_CONFIGS := $(PACKAGE_CONFIGS) java-util.cfg.
     */
    void generatePerPackConfigList(String[] packList) {
        ExpressionStack packStack = new ExpressionStack(packList.length);

        if (packList != null) {
            for (int i = 0; i < packList.length; i++) {
                String packName = packList[i];

                Identifier idName = Identifier.lookup(""+packName);
                packStack.push(new IdentifierExpression(0, idName));
            }
	}

        emitAppendListDefMakeIncludeFile("package-config-specs.mk", "PACKAGE_CONFIGS",
					 packStack.toArray());
    }
}
