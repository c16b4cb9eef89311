/*
 * Type-checks and emits a reference to super: checkValue validates the context and binds the
 * enclosing method's this local, and codeValue then loads that local, so codeValue relies on
 * checkValue having set field first.
 */
package oracle.aurora.ncomp.tree;

import java.util.Hashtable;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * This expression represents a super reference.
 */

public
class SuperExpression extends Expression
{
	LocalField field;

	public SuperExpression(int where) {
	    super(SUPER, where, Type.tObject);    
	}

    public long checkValue(Environment env, Context ctx, long vset, Hashtable exp) {
	ClassDeclaration c = ctx.field.getClassDefinition().getSuperClass();
	// When the enclosing member is static or a variable, or the class has no superclass, super is
	// undefined and the expression takes tError.
	if (ctx.field.isStatic() || ctx.field.isVariable() || (c == null)) {
	    env.error(where, "undef.var", Constants.idSuper);
	    type = Type.tError;
	} else if ((vset & 1) != 0) {
	    type = c.getType();
	    field = ctx.getLocalField(Constants.idThis);
	    // Counting the read marks the this local as used.
	    field.readcount++;
	} else {
	    env.error(where, "access.inst.before.super",  Constants.idSuper);
	    type = Type.tError;
	}
	return vset;
    }

    /**
     * Code the expression
     */
    public void codeValue(Environment env, Context ctx, Assembler asm) {
	asm.add(where, opc_aload, new Integer(field.number));
    }

    /**
     * Print
     */
    public void print(SourcePrintStream stream) {
	stream.print("super");
    }
}
