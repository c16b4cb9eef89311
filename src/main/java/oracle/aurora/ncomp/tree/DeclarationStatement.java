/*
 * Holds a local variable declaration as modifiers, a type and a list of declarator statements. The
 * Expression-array constructor first wraps each declarator in a VarDeclarationStatement through
 * vars. Printing writes the modifiers, the type, then the declarators separated by commas, with
 * one closing semicolon. The reified form lists the declarators as expressions only when every one
 * is a VarDeclarationStatement. traverse lets a walker replace the list through the inherited
 * traversal, then the type.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A declaration of local variables: "mods type a = x, b;".
 */

public
class DeclarationStatement extends NaryStatement {
    int mod;
    Expression type;

    public DeclarationStatement(int where, int mod, Expression type, Statement args[]) {
	super(DECLARATION, where, args);
	this.mod = mod;
	this.type = type;
    }

    /** Each declarator becomes a VarDeclarationStatement. */
    public DeclarationStatement(int where, int mod, Expression type, Expression args[]) {
	this(where, mod, type, vars(args));
    }

    /**
     * Each wrapper takes its position from its own declarator, and an empty array gives an empty
     * list.
     */
    private static Statement[] vars(Expression args[]) {
	Statement s[] = new Statement[args.length];
	for (int i = 0; i < args.length; i++) {
	    s[i] = new VarDeclarationStatement(args[i].getWhere(), args[i]);
	}
	return s;
    }

    public Expression getType() {
	return type;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	out.print(FieldDefinition.modifierString(mod));
	type.print(out);
	out.print(" ");
	for (int i = 0; i < args.length; i++) {
	    if (i > 0) {
		out.comma();
	    }
	    args[i].print(out);
	}
	out.print(";");
    }

    /**
     * Reified form, with the declarators as expressions when they all are plain variable
     * declarations.
     */
    public Expression constructor() {
	Expression exprs[] = new Expression[args.length];
	for (int i = 0; i < args.length; i++) {
	    // One declarator of another kind makes the whole list reify as statements, so the two
	    // forms are never mixed.
	    if (!(args[i] instanceof VarDeclarationStatement)) {
		return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(mod),
							     Syntax.make(type),
							     Syntax.make(args)));
	    }
	    exprs[i] = ((VarDeclarationStatement)args[i]).getExpr();
	}
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(mod),
						     Syntax.make(type), Syntax.make(exprs)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	type = w.follow(type);
    }
}
