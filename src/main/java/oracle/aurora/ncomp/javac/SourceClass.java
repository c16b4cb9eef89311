package oracle.aurora.ncomp.javac;

import java.util.Vector;

import oracle.aurora.ncomp.java.AmbiguousClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.BinaryExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.InstanceOfExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.UnaryExpression;
import oracle.aurora.ncomp.tree.documentation.Documentation;
import oracle.aurora.ncomp.tree.walkers.DefaultWalker;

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
     * The full name of a class name as written in this class: through its imports and package,
     * as Imports.resolve orders them.
     */
    public Identifier resolveName(Environment env, Identifier nm) throws ClassNotFound, AmbiguousClass {
	return ((imports == null) ? new Imports() : imports).resolve(env, nm, pkg);
    }

    /**
     * Add a member, or each member of a chain of members (as a macro hands them back, chained by
     * getNextField); returns this class, so that adds can be chained.
     */
    public SourceClass add(Environment env, FieldDefinition f) {
	for (FieldDefinition next; f != null; f = next) {
	    next = f.getNextField();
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
	    out.print(" extends " + typeString(out, superClass.getType(), ""));
	}
	for (int i = 0; i < interfaces.length; i++) {
	    out.print(((i > 0) ? ", " : isInterface() ? " extends " : " implements ")
		      + typeString(out, interfaces[i].getType(), ""));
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

    /**
     * A type as this class prints it, followed by id: a class by its short name where that name,
     * resolved here, is the class (an imported one, one of java.lang or of this package), else by
     * its full name, so that the printed source names the classes the parsed one named.
     */
    String typeString(SourcePrintStream out, Type t, String id) {
	Type e = t;
	while (e.isArrayType()) {
	    e = e.getElementType();
	}
	boolean abbrev = out.printIdentifiers != SourcePrintStream.QUALIFIED;
	try {
	    abbrev &= !e.isType(TC_CLASS)
		|| resolveName(toplevelEnv, e.getClassName().getName()) == e.getClassName();
	} catch (ClassNotFound ex) {
	    abbrev = false;
	} catch (AmbiguousClass ex) {
	    abbrev = false;
	}
	return t.typeString(id, abbrev, true);
    }

    /** Reified form: new SourceClass(env, ...) followed by an add for each member. */
    public Expression constructor() {
	return new SourceClassBuilder().make(this, modifiers, declaration, documentation, where,
					     superClass, interfaces, imports, pkg);
    }

    /**
     * Check the classes this class names: its super class, its interfaces, the types and declared
     * exceptions of its members, and the classes their values make instances of, declare
     * variables of, cast to or test for must resolve to classes that exist.  Each missing class
     * is reported once, where it is first named, with this class.
     */
    public void check(final Environment env) throws ClassNotFound {
	final Vector missing = new Vector();
	if (superClass != null) {
	    checkClassName(env, where, superClass.getName(), missing);
	}
	for (int i = 0; i < interfaces.length; i++) {
	    checkClassName(env, where, interfaces[i].getName(), missing);
	}
	for (FieldDefinition f = getFirstField(); f != null; f = f.getNextField()) {
	    if (f.isMethod()) {
		checkType(env, f.getWhere(), f.getType().getReturnType(), missing);
		Type args[] = f.getType().getArgumentTypes();
		for (int i = 0; i < args.length; i++) {
		    checkType(env, f.getWhere(), args[i], missing);
		}
	    } else {
		checkType(env, f.getWhere(), f.getType(), missing);
	    }
	    ClassDeclaration exp[] = f.getExceptions();
	    for (int i = 0; exp != null && i < exp.length; i++) {
		checkClassName(env, f.getWhere(), exp[i].getName(), missing);
	    }
	    new DefaultWalker() {
		public Expression follow(Expression e) {
		    if (e instanceof NewInstanceExpression || e instanceof InstanceOfExpression) {
			checkType(env, e.getWhere(), ((UnaryExpression)e).getRight().toType(env, null),
				  missing);
		    } else if (e instanceof CastExpression) {
			checkType(env, e.getWhere(), ((BinaryExpression)e).getLeft().toType(env, null),
				  missing);
		    }
		    return super.follow(e);
		}
		public Statement follow(Statement s) {
		    if (s instanceof DeclarationStatement) {
			checkType(env, s.getWhere(),
				  ((DeclarationStatement)s).getType().toType(env, null), missing);
		    }
		    return super.follow(s);
		}
	    }.follow(f);
	}
    }

    private void checkType(Environment env, int where, Type t, Vector missing) {
	while (t.isArrayType()) {
	    t = t.getElementType();
	}
	if (t.isType(TC_CLASS)) {
	    checkClassName(env, where, t.getClassName(), missing);
	}
    }

    private void checkClassName(Environment env, int where, Identifier nm, Vector missing) {
	try {
	    Identifier full = resolveName(env, nm);
	    if (!env.classExists(full)) {
		throw new ClassNotFound(full);
	    }
	} catch (ClassNotFound e) {
	    if (!missing.contains(e.name)) {
		missing.addElement(e.name);
		env.error(getSource(), where, "class.not.found", e.name, this, null);
	    }
	} catch (AmbiguousClass e) {
	    env.error(where, "ambig.class", e.name1, e.name2);
	}
    }
}
