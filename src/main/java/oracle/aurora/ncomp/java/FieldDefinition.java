package oracle.aurora.ncomp.java;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * A member of a class: a variable or a method.  Members of a class are chained in declaration
 * order (getNextField) and, per name, in the order they were added (getNextMatch).
 */

public
class FieldDefinition extends Field {
    protected int where;
    protected ClassDefinition clazz;
    protected int modifiers;
    protected Type type;
    protected Identifier name;
    protected ClassDeclaration exp[];
    protected Node value;
    FieldDefinition nextField;
    FieldDefinition nextMatch;
    Object properties;

    public FieldDefinition(int where, ClassDefinition clazz, int modifiers, Type type,
			   Identifier name, ClassDeclaration exp[], Node value) {
	this.where = where;
	this.clazz = clazz;
	this.modifiers = modifiers;
	this.type = type;
	this.name = name;
	this.exp = exp;
	this.value = value;
    }

    public int getWhere() {
	return where;
    }

    public ClassDefinition getClassDefinition() {
	return clazz;
    }

    public ClassDeclaration getClassDeclaration() {
	return clazz.getClassDeclaration();
    }

    public int getModifiers() {
	return modifiers;
    }

    public void setModifiers(int modifiers) {
	this.modifiers = modifiers;
    }

    public Type getType() {
	return type;
    }

    public Identifier getName() {
	return name;
    }

    public void setName(Identifier name) {
	this.name = name;
    }

    public ClassDeclaration[] getExceptions() {
	return exp;
    }

    /** The names of the exceptions this member declares it throws. */
    public Identifier[] getExceptionNames(Environment env) {
	Identifier names[] = new Identifier[(exp == null) ? 0 : exp.length];
	for (int i = 0; i < names.length; i++) {
	    names[i] = exp[i].getName();
	}
	return names;
    }

    public Node getValue() {
	return value;
    }

    public void setValue(Node value) {
	this.value = value;
    }

    /** What a tool attaches to the member (the jvmc translator: its TranslatedField). */
    public Object getProperties() {
	return properties;
    }

    public void setProperties(Object properties) {
	this.properties = properties;
    }

    public FieldDefinition getNextField() {
	return nextField;
    }

    public void setNextField(FieldDefinition nextField) {
	this.nextField = nextField;
    }

    public FieldDefinition getNextMatch() {
	return nextMatch;
    }

    /** The full name of a class name as written in this member's class. */
    public Identifier resolve(Environment env, Identifier nm) throws ClassNotFound, AmbiguousClass {
	return clazz.resolveName(env, nm);
    }

    public boolean isPublic()	    { return (modifiers & M_PUBLIC) != 0; }
    public boolean isPrivate()	    { return (modifiers & M_PRIVATE) != 0; }
    public boolean isProtected()    { return (modifiers & M_PROTECTED) != 0; }
    public boolean isStatic()	    { return (modifiers & M_STATIC) != 0; }
    public boolean isFinal()	    { return (modifiers & M_FINAL) != 0; }
    public boolean isSynchronized() { return (modifiers & M_SYNCHRONIZED) != 0; }
    public boolean isAbstract()	    { return (modifiers & M_ABSTRACT) != 0; }
    public boolean isNative()	    { return (modifiers & M_NATIVE) != 0; }

    public boolean isMethod() {
	return type != null && type.isType(TC_METHOD);
    }

    public boolean isVariable() {
	return !isMethod();
    }

    public boolean isConstructor() {
	return name == idInit;
    }

    public boolean isInitializer() {
	return name == idClassInit;
    }

    public void print(SourcePrintStream out) {
	out.print(toString());
    }

    /** The modifiers as written in Java, each followed by a space. */
    public static String modifierString(int mod) {
	StringBuffer s = new StringBuffer();
	for (int i = 0; i < modifierBits.length; i++) {
	    if ((mod & modifierBits[i]) != 0) {
		s.append(modifierNames[i]).append(" ");
	    }
	}
	return s.toString();
    }

    private static final int modifierBits[] = {
	M_PUBLIC, M_PROTECTED, M_PRIVATE, M_ABSTRACT, M_STATIC, M_FINAL,
	M_TRANSIENT, M_VOLATILE, M_SYNCHRONIZED, M_NATIVE
    };
    private static final String modifierNames[] = {
	"public", "protected", "private", "abstract", "static", "final",
	"transient", "volatile", "synchronized", "native"
    };

    /** "Class.name" for a variable, "Class.name(args)" for a method. */
    public String toString() {
	String s = (clazz == null) ? "" : clazz.getName() + ".";
	if (isMethod()) {
	    return s + type.typeString(name.toString(), true, false);
	}
	return s + name;
    }

    /**
     * The member as its declaration reads, all class names qualified: "int p.A.add(int, long)",
     * "java.lang.String p.A.name".
     */
    public String niceFQSignature() {
	return type.typeString(((clazz == null) ? "" : clazz.getName() + ".") + name, false, true);
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	type = w.follow(type);
	name = w.follow(name);
	if (value instanceof Statement) {
	    value = w.follow((Statement)value);
	} else if (value instanceof Expression) {
	    value = w.follow((Expression)value);
	}
    }
}
