package oracle.aurora.ncomp.java;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * A class known by name, whose definition may not be loaded yet.  The environment keeps one
 * declaration per class name.
 */

public
class ClassDeclaration extends Syntax {
    Identifier name;
    Type type;
    int status = CS_UNDEFINED;
    ClassDefinition definition;

    public ClassDeclaration(Identifier name) {
	this.name = name;
	this.type = Type.tClass(name);
    }

    /** The declaration of the class n of package q. */
    public ClassDeclaration(Identifier q, Identifier n) {
	this(Identifier.lookup(q, n));
    }

    public Identifier getName() {
	return name;
    }

    public Type getType() {
	return type;
    }

    /** CS_UNDEFINED until a definition is known, then how it was obtained. */
    public int getStatus() {
	return status;
    }

    public boolean isDefined() {
	return definition != null;
    }

    /** The definition, or null when none is known yet. */
    public ClassDefinition getClassDefinition() {
	return definition;
    }

    /**
     * The definition, loading it through the environment if it is not known yet.
     */
    public ClassDefinition getClassDefinition(Environment env) throws ClassNotFound {
	if (definition == null) {
	    env.loadDefinition(this);
	    if (definition == null) {
		throw new ClassNotFound(name);
	    }
	}
	return definition;
    }

    public void setDefinition(ClassDefinition definition, int status) {
	this.definition = definition;
	this.status = status;
    }

    public boolean equals(Object obj) {
	return (obj instanceof ClassDeclaration) && ((ClassDeclaration)obj).name == name;
    }

    public int hashCode() {
	return name.hashCode();
    }

    public void print(SourcePrintStream out) {
	out.printIdentifier(name);
    }

    /** Reified form: new ClassDeclaration(Identifier.lookup(...)). */
    public Expression constructor() {
	return makeConstructorCall(name.constructor());
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	name = w.follow(name);
    }
}
