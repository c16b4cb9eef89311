package oracle.aurora.ncomp.javac;

import java.util.Vector;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * A member of a class given as source: a variable with its initial value, or a method with its
 * argument names and body.  It prints as Java.
 */

public
class SourceField extends FieldDefinition {
    String documentation;
    Identifier argNames[];
    Vector args;

    public SourceField(int where, ClassDefinition clazz, String doc, int mod, Type type,
		       Identifier name, Identifier argNames[], ClassDeclaration exp[], Node value) {
	super(where, clazz, mod, type, name, (exp == null) ? new ClassDeclaration[0] : exp, value);
	this.documentation = doc;
	this.argNames = (argNames == null) ? new Identifier[0] : argNames;
	args = new Vector();
	if (isMethod()) {
	    Type types[] = type.getArgumentTypes();
	    for (int i = 0; i < this.argNames.length && i < types.length; i++) {
		args.addElement(new LocalField(where, clazz, 0, types[i], this.argNames[i]));
	    }
	}
    }

    /** A method whose thrown exceptions are given by name. */
    public SourceField(Environment env, ClassDefinition clazz, String doc, int mod, Type type,
		       Identifier name, Identifier argNames[], Identifier exp[], Statement body) {
	this(0, clazz, doc, mod, type, name, argNames, declarations(env, exp), body);
    }

    private static ClassDeclaration[] declarations(Environment env, Identifier exp[]) {
	ClassDeclaration c[] = new ClassDeclaration[(exp == null) ? 0 : exp.length];
	for (int i = 0; i < c.length; i++) {
	    c[i] = env.getClassDeclaration(exp[i]);
	}
	return c;
    }

    /** The arguments, as local variables. */
    public Vector getArgs() {
	return args;
    }

    public Identifier[] getArgumentNames() {
	return argNames;
    }

    /** The names of the argument types. */
    public Identifier[] getArgumentTypeNames() {
	Type types[] = type.getArgumentTypes();
	Identifier names[] = new Identifier[types.length];
	for (int i = 0; i < types.length; i++) {
	    names[i] = Identifier.lookup(types[i].getName());
	}
	return names;
    }

    public String getDocumentation() {
	return documentation;
    }

    /**
     * Print the declaration as Java, on a new line: documentation comment, modifiers, type and name, then the
     * argument list and body of a method, or the initial value of a variable.
     */
    public void print(SourcePrintStream out) {
	out.indent();
	if (documentation != null) {
	    new Documentation(documentation).print(out);
	    out.indent();
	}
	if (isInitializer()) {
	    out.print("static");
	} else if (isMethod()) {
	    out.print(modifierString(modifiers));
	    if (isConstructor()) {
		out.print(getClassDefinition().getName().getName().toString());
	    } else {
		out.print(typeString(out, type.getReturnType(), name.toString()));
	    }
	    out.print("(");
	    Type types[] = type.getArgumentTypes();
	    for (int i = 0; i < types.length; i++) {
		if (i > 0) {
		    out.comma();
		}
		out.print(typeString(out, types[i],
				       (i < argNames.length) ? argNames[i].toString() : ""));
	    }
	    out.print(")");
	    for (int i = 0; i < exp.length; i++) {
		out.print(((i == 0) ? " throws " : ", ") + typeString(out, exp[i].getType(), ""));
	    }
	} else {
	    out.print(modifierString(modifiers));
	    out.print(typeString(out, type, name.toString()));
	    if (value != null) {
		out.print(" = ");
		value.print(out);
	    }
	}
	printBody(out);
    }

    /**
     * A type as the class of this member prints it (SourceClass.typeString); with no source class,
     * abbreviated unless the stream prints names qualified.
     */
    String typeString(SourcePrintStream out, Type t, String id) {
	return (getClassDefinition() instanceof SourceClass)
	    ? ((SourceClass)getClassDefinition()).typeString(out, t, id)
	    : t.typeString(id, out.printIdentifiers != SourcePrintStream.QUALIFIED, true);
    }

    /** The body of a method, or the ";" that ends a declaration without one. */
    protected void printBody(SourcePrintStream out) {
	if (isMethod() && value instanceof CompoundStatement) {
	    out.print(" ");
	    value.print(out);
	} else if (isMethod() && value != null) {
	    out.print(" {");
	    out.pushIndent();
	    out.indent();
	    value.print(out);
	    out.popIndent();
	    out.indent();
	    out.print("}");
	} else {
	    out.print(";");
	}
    }

    /**
     * Reified form: new SourceField(0, null, doc, mods, type, name, argNames, exceptions, value).
     */
    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make((Syntax)null),
				   (documentation == null) ? Syntax.make((String)null)
							   : Documentation.make(documentation),
				   Syntax.make(modifiers), Syntax.make(type), Syntax.make(name),
				   Syntax.make(argNames), Syntax.make(exp), Syntax.make(value));
    }
}
