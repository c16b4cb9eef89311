package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * right.id: a field of an object or class, or a qualified name.
 */

public
class FieldExpression extends UnaryExpression {
    Identifier id;

    public FieldExpression(int where, Expression right, Identifier id) {
	super(FIELD, where, null, right);
	this.id = id;
    }

    public Identifier getId() {
	return id;
    }

    /** A qualified name used as a type names a class. */
    public Type toType(Environment env, Context ctx) {
	Type t = right.toType(env, ctx);
	return t.isType(TC_CLASS) ? Type.tClass(Identifier.lookup(t.getClassName(), id)) : Type.tError;
    }

    public void print(SourcePrintStream out) {
	print(out, right, precedence());
	out.mcall();
	out.print(id.toString());
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(right), Syntax.make(id));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	id = w.follow(id);
    }
}
