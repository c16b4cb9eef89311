/*
 * Statement node for one declarator of a variable declaration, with accessors for the declarator
 * expression.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * One variable of a declaration: its declarator, "x", "a[]" or "x = init".
 */

public
class VarDeclarationStatement extends Statement {
    Expression expr;

    public VarDeclarationStatement(int where, Expression expr) {
	super(VARDECLARATION, where);
	this.expr = expr;
    }

    public Expression getExpr() {
	return expr;
    }

    public void setExpr(Expression expr) {
	this.expr = expr;
    }

    public void print(SourcePrintStream out) {
	// Printed at assignment precedence, so an operand that binds looser than assignment gets
	// parentheses; unlike other statements, it skips super.print and adds no semicolon.
	Expression.print(out, expr, opPrecedence[ASSIGN]);
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(expr)));
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	// The walker may replace the declarator, and the result is stored back.
	expr = w.follow(expr);
    }
}
