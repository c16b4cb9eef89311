package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A name used as an expression: a variable, or a class name in front of a '.'.
 */

public
class IdentifierExpression extends Expression {
    Identifier id;

    public IdentifierExpression(int where, Identifier id) {
	super(IDENT, where, Type.tError);
	this.id = id;
    }

    public IdentifierExpression(int where, String name) {
	this(where, Identifier.lookup(name));
    }

    public Identifier getId() {
	return id;
    }

    /** The identifier as it was given. */
    public Identifier getIdentidier() {
	return id;
    }

    /** Names used as types name classes. */
    public Type toType(Environment env, Context ctx) {
	return Type.tClass(getId());
    }

    public void print(SourcePrintStream out) {
	out.printIdentifier(getId());
    }

    public Expression constructor() {
	return makeConstructorCall(IntExpression.zero, Syntax.make(getId()));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	id = w.follow(id);
    }

    /** An identifier expression for each identifier. */
    public static Expression[] makeArray(Identifier ids[]) {
	Expression e[] = new Expression[ids.length];
	for (int i = 0; i < ids.length; i++) {
	    e[i] = new IdentifierExpression(0, ids[i]);
	}
	return e;
    }

    /** The null literal, as the reified form of a missing list. */
    public static NullExpression idNull = new NullExpression(0);
}
