package oracle.aurora.ncomp.java;

import java.util.Hashtable;

import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SyntaxWalker;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.c.FunctionDefinition;

/**
 * The definition of a class: its declaration, modifiers, super class, interfaces and members.
 */

public
class ClassDefinition extends TopLevel {
    protected Object source;
    protected int where;
    protected int modifiers;
    protected ClassDeclaration declaration;
    protected ClassDeclaration superClass;
    protected ClassDeclaration interfaces[];
    protected FieldDefinition firstField;
    protected FieldDefinition lastField;
    protected Hashtable fieldHash = new Hashtable(31);

    protected ClassDefinition(Object source, int where, ClassDeclaration declaration,
			      int modifiers, ClassDeclaration superClass,
			      ClassDeclaration interfaces[]) {
	this.source = source;
	this.where = where;
	this.declaration = declaration;
	this.modifiers = modifiers;
	this.superClass = superClass;
	this.interfaces = (interfaces == null) ? new ClassDeclaration[0] : interfaces;
    }

    /** Where the definition came from: a source file, or a binary class. */
    public Object getSource() {
	return source;
    }

    public int getWhere() {
	return where;
    }

    public ClassDeclaration getClassDeclaration() {
	return declaration;
    }

    public Identifier getName() {
	return declaration.getName();
    }

    public Type getType() {
	return declaration.getType();
    }

    public int getModifiers() {
	return modifiers;
    }

    public ClassDeclaration getSuperClass() {
	return superClass;
    }

    public ClassDeclaration[] getInterfaces() {
	return interfaces;
    }

    public boolean isPublic()	 { return (modifiers & M_PUBLIC) != 0; }
    public boolean isFinal()	 { return (modifiers & M_FINAL) != 0; }
    public boolean isInterface() { return (modifiers & M_INTERFACE) != 0; }

    /**
     * The full name of a class name as written in this class: with no imports, the unnamed
     * package, then java.lang.
     */
    public Identifier resolveName(Environment env, Identifier nm) throws ClassNotFound, AmbiguousClass {
	return new Imports().resolve(env, nm);
    }

    public FieldDefinition getFirstField() {
	return firstField;
    }

    public FieldDefinition getLastField() {
	return lastField;
    }

    /** The first member with this name; getNextMatch gives the others. */
    public FieldDefinition getFirstMatch(Identifier name) {
	return (FieldDefinition)fieldHash.get(name);
    }

    /**
     * Append a member, making this class its class.
     */
    protected void addMember(FieldDefinition field) {
	field.clazz = this;
	field.nextField = null;
	field.nextMatch = null;
	if (lastField == null) {
	    firstField = lastField = field;
	} else {
	    lastField.nextField = field;
	    lastField = field;
	}
	FieldDefinition match = getFirstMatch(field.getName());
	if (match == null) {
	    fieldHash.put(field.getName(), field);
	} else {
	    while (match.nextMatch != null) {
		match = match.nextMatch;
	    }
	    match.nextMatch = field;
	}
    }

    /**
     * Take a member out of this class.
     */
    public void removeField(FieldDefinition field) {
	FieldDefinition prev = null;
	for (FieldDefinition f = firstField; f != null; prev = f, f = f.nextField) {
	    if (f == field) {
		if (prev == null) {
		    firstField = f.nextField;
		} else {
		    prev.nextField = f.nextField;
		}
		if (lastField == f) {
		    lastField = prev;
		}
		break;
	    }
	}
	FieldDefinition match = getFirstMatch(field.getName());
	if (match == field) {
	    if (field.nextMatch == null) {
		fieldHash.remove(field.getName());
	    } else {
		fieldHash.put(field.getName(), field.nextMatch);
	    }
	} else {
	    for (; match != null; match = match.nextMatch) {
		if (match.nextMatch == field) {
		    match.nextMatch = field.nextMatch;
		    break;
		}
	    }
	}
	field.nextField = null;
	field.nextMatch = null;
    }

    /**
     * Take all members out of this class and hand them back, still chained by getNextField.
     */
    public Field detachAllFields() {
	FieldDefinition first = firstField;
	for (FieldDefinition f = first; f != null; f = f.nextField) {
	    f.clazz = null;
	    f.nextMatch = null;
	}
	firstField = lastField = null;
	fieldHash.clear();
	return first;
    }

    public String toString() {
	return getName().toString();
    }

    /** Each member on a line of its own, followed by the statistics of its value. */
    public void printStatistics(SourcePrintStream out) {
	for (FieldDefinition f = firstField; f != null; f = f.nextField) {
	    out.indent();
	    out.print(f.toString());
	    if (f.getValue() instanceof Node) {
		f.getValue().printStatistics(out);
	    }
	}
	out.indent();
    }

    /** Print the expression that re-creates this class (its constructor()). */
    public void constructor(SourcePrintStream out) {
	constructor().print(out);
	out.indent();
    }

    /**
     * A naive translation to C: each method given with a body becomes the C function
     * Class_method, with the same arguments and body.
     */
    public void translateToC(SourcePrintStream out) {
	for (FieldDefinition f = firstField; f != null; f = f.nextField) {
	    if (f instanceof SourceField && f.isMethod() && f.getValue() instanceof Statement) {
		SourceField sf = (SourceField)f;
		new FunctionDefinition(null, this, sf.getDocumentation(), f.getModifiers(),
				       f.getType(),
				       Identifier.lookup(getName().getName() + "_" + f.getName()),
				       sf.getArgumentNames(), null, (Statement)f.getValue()).print(out);
	    }
	}
	out.indent();
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	for (FieldDefinition f = firstField; f != null; f = f.nextField) {
	    w.follow(f);
	}
    }
}
