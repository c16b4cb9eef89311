package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.java.AmbiguousClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * A class given as source, with the package and imports of its compilation unit.  It prints as
 * a Java compilation unit.
 */

public
class SourceClass extends ClassDefinition {
    Environment toplevelEnv;
    Documentation documentation;
    Imports imports;
    Identifier pkg;

    public SourceClass(Environment env, int modifiers, ClassDeclaration declaration,
		       Documentation documentation, int where, ClassDeclaration superClass,
		       ClassDeclaration interfaces[], Imports imports, Identifier pkg) {
	super((env == null) ? null : env.getSource(), where, declaration, modifiers,
	      superClass, interfaces);
	this.toplevelEnv = env;
	this.documentation = documentation;
	this.imports = imports;
	this.pkg = pkg;
    }

    public SourceClass(Environment env, int modifiers, ClassDeclaration declaration,
		       String documentation, int where, ClassDeclaration superClass,
		       ClassDeclaration interfaces[], Imports imports, Identifier pkg) {
	this(env, modifiers, declaration, Documentation.makeNew(documentation), where,
	     superClass, interfaces, imports, pkg);
    }

    /**
     * The full name of a class name as written in this class: through its imports, else the
     * class of that name in its package.
     */
    public Identifier resolveName(Environment env, Identifier nm) throws ClassNotFound, AmbiguousClass {
	try {
	    return ((imports == null) ? new Imports() : imports).resolve(env, nm);
	} catch (ClassNotFound e) {
	    Identifier local = Identifier.lookup(pkg, nm);
	    if (pkg == null || !env.classExists(local)) {
		throw e;
	    }
	    return local;
	}
    }

    /** Add a member, if there is one; returns this class, so that adds can be chained. */
    public SourceClass add(Environment env, FieldDefinition f) {
	if (f != null) {
	    addMember(f);
	}
	return this;
    }

    public SourceClass add(FieldDefinition f) {
	return add(toplevelEnv, f);
    }

    /**
     * A class that a macro built joins the parser's compilation unit as if it had been parsed:
     * the environment's declaration of its name gets it as definition, unless it has one, and
     * it takes the unit's imports when it has none of its own, so that its names resolve as the
     * unit's do.
     */
    public TopLevel finalize(BatchParser parser) {
	if (imports == null) {
	    imports = parser.getImports();
	}
	ClassDeclaration c = parser.getEnvironment().getClassDeclaration(getName());
	if (!c.isDefined()) {
	    c.setDefinition(this, CS_PARSED);
	}
	if (!parser.classes.contains(this)) {
	    parser.classes.addElement(this);
	}
	return this;
    }

    public SourceField getLastField() {
	return (SourceField)super.getLastField();
    }

    public void setClassPackage(Identifier pkg) {
	this.pkg = pkg;
    }

    public void setImports(Imports imports) {
	this.imports = imports;
    }

    public void setDocumentation(Object documentation) {
	this.documentation = (documentation == null || documentation instanceof Documentation)
	    ? (Documentation)documentation : Documentation.makeNew("" + documentation);
    }

    public Documentation getDocumentation() {
	return documentation;
    }

    /**
     * Print the compilation unit: package, imports, then the class with its members.
     */
    public void print(SourcePrintStream out) {
	if (pkg != null && pkg.toString().length() > 0) {
	    out.print("package " + pkg + ";");
	    out.indent();
	}
	if (imports != null) {
	    imports.print(out);
	}
	if (documentation != null) {
	    documentation.print(out);
	    out.indent();
	}
	out.print(FieldDefinition.modifierString(modifiers & ~M_INTERFACE));
	out.print(isInterface() ? "interface " : "class ");
	out.print(getName().getName().toString());
	if (superClass != null && superClass.getName() != idJavaLangObject) {
	    out.print(" extends ");
	    superClass.print(out);
	}
	for (int i = 0; i < interfaces.length; i++) {
	    out.print((i > 0) ? ", " : isInterface() ? " extends " : " implements ");
	    interfaces[i].print(out);
	}
	out.print(" {");
	out.pushIndent();
	for (FieldDefinition f = getFirstField(); f != null; f = f.getNextField()) {
	    f.print(out);
	}
	out.popIndent();
	out.indent();
	out.print("}");
	out.indent();
    }

    /** Reified form: new SourceClass(env, ...) followed by an add for each member. */
    public Expression constructor() {
	return new SourceClassBuilder().make(this, modifiers, declaration, documentation, where,
					     superClass, interfaces, imports, pkg);
    }

    /**
     * Check the classes this class names: its super class, its interfaces, and the types and
     * declared exceptions of its members must resolve to classes that exist.
     */
    public void check(Environment env) throws ClassNotFound {
	if (superClass != null) {
	    checkClassName(env, superClass.getName());
	}
	for (int i = 0; i < interfaces.length; i++) {
	    checkClassName(env, interfaces[i].getName());
	}
	for (FieldDefinition f = getFirstField(); f != null; f = f.getNextField()) {
	    if (f.isMethod()) {
		checkType(env, f.getType().getReturnType());
		Type args[] = f.getType().getArgumentTypes();
		for (int i = 0; i < args.length; i++) {
		    checkType(env, args[i]);
		}
	    } else {
		checkType(env, f.getType());
	    }
	    ClassDeclaration exp[] = f.getExceptions();
	    for (int i = 0; exp != null && i < exp.length; i++) {
		checkClassName(env, exp[i].getName());
	    }
	}
    }

    private void checkType(Environment env, Type t) throws ClassNotFound {
	while (t.isArrayType()) {
	    t = t.getElementType();
	}
	if (t.isType(TC_CLASS)) {
	    checkClassName(env, t.getClassName());
	}
    }

    private void checkClassName(Environment env, Identifier nm) throws ClassNotFound {
	try {
	    Identifier full = resolveName(env, nm);
	    if (!env.classExists(full)) {
		throw new ClassNotFound(full);
	    }
	} catch (AmbiguousClass e) {
	    env.error(where, "ambig.class", e.name1, e.name2);
	}
    }
}
