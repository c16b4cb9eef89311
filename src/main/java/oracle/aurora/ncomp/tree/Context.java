package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.AmbiguousField;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

/**
 * The scope a statement of a method is in: the method (field), the statement that opened the
 * scope (node), the enclosing scope (prev) and the local variables declared so far.  A nested
 * scope sees the locals of its enclosing scopes; what it declares is not seen outside it.
 */

public
class Context implements Constants {
    public Context prev;
    public Node node;
    public FieldDefinition field;

    /* the innermost local; each local links to the one declared before it */
    LocalField locals;
    /* the number the next local gets */
    int varNumber;

    public Context(FieldDefinition field) {
	this.field = field;
    }

    public Context(Context ctx, Node node) {
	this.prev = ctx;
	this.node = node;
	if (ctx != null) {
	    this.field = ctx.field;
	    this.locals = ctx.locals;
	    this.varNumber = ctx.varNumber;
	}
    }

    public FieldDefinition getField() {
	return field;
    }

    /**
     * Declare a local variable in this scope; it gets the next local variable number (two for
     * long and double), which is returned.
     */
    public int declare(Environment env, LocalField local) {
	local.prev = locals;
	locals = local;
	local.number = varNumber;
	varNumber += (local.getType() != null && local.getType().getTypeCodeOffset() % 2 == 1) ? 2 : 1;
	return local.number;
    }

    /** The innermost local variable of this name that this scope sees, or null. */
    public LocalField getLocalField(Identifier name) {
	String s = name.toString();
	for (LocalField f = locals; f != null; f = f.prev) {
	    if (f.getName().toString().equals(s)) {
		return f;
	    }
	}
	return null;
    }

    /**
     * The variable a name refers to: a local variable, else a variable of the method's class
     * or of its super classes; null when there is none.
     */
    public FieldDefinition getField(Environment env, Identifier name)
	throws AmbiguousField, ClassNotFound {
	FieldDefinition f = getLocalField(name);
	if (f != null) {
	    return f;
	}
	ClassDefinition c = (field == null) ? null : field.getClassDefinition();
	while (c != null) {
	    for (f = c.getFirstMatch(name); f != null; f = f.getNextMatch()) {
		if (f.isVariable()) {
		    return f;
		}
	    }
	    ClassDeclaration sup = c.getSuperClass();
	    c = (sup == null) ? null : sup.getClassDefinition(env);
	}
	return null;
    }

    /**
     * Keep in a set of assigned variables only the locals of this scope (and the dead-end bit).
     */
    public long removeAdditionalVars(long vset) {
	if (varNumber >= 63) {
	    return vset;
	}
	return vset & (Statement.DEAD_END | ((1L << varNumber) - 1));
    }
}
