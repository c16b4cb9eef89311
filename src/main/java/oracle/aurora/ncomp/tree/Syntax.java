/*
 * Serves as the base for syntax tree nodes and turns a node into an Expression that rebuilds it
 * when evaluated, as a `new` of the node's class with argument expressions. Subclasses supply
 * those arguments through constructor(), which by default passes a single zero. Node arrays become
 * chained calls on a fresh container object, built by constructorKind and constructor(e, a).
 * Printing routes through print(SourcePrintStream), which toString and getPrintLength both rely
 * on. The class also gives default walker hooks and a shallow clone helper.
 */
package oracle.aurora.ncomp.tree;

import java.io.ByteArrayOutputStream;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

public
class Syntax implements Constants, Cloneable {
    // Make an expression that when run will re-create this tree node.
    protected Expression makeConstructorCall(String className, Expression[] args) {
        // All synthetic nodes built here use source position 0.
        Identifier id = Identifier.lookup(className).getName();
	return new NewInstanceExpression(0,
					 new IdentifierExpression(0, id),
					 args);
    }

    protected Expression makeConstructorCall(Expression[] args) {
	// Uses the runtime class name, so a subclass gets a call to its own constructor without naming
	// itself.
	return makeConstructorCall(getClass().getName(), args);
    }

    protected Expression makeConstructorCall() {
       return makeConstructorCall(new Expression[0]);
    }

    protected Expression makeConstructorCall(Expression a1) {
	return makeConstructorCall(new Expression[] {a1});
    }

    protected Expression makeConstructorCall(Expression a1, Expression a2) {
	return makeConstructorCall(new Expression[] {a1, a2});
    }

    protected Expression makeConstructorCall(Expression a1, Expression a2, Expression a3) {
	return makeConstructorCall(new Expression[] {a1, a2, a3});
    }

    protected Expression makeConstructorCall(Expression a1, Expression a2, Expression a3, Expression a4) {
	return makeConstructorCall(new Expression[] {a1, a2, a3, a4});
    }

    protected Expression makeConstructorCall(Expression a1, Expression a2, Expression a3, Expression a4, Expression a5) {
	return makeConstructorCall(new Expression[] {a1, a2, a3, a4, a5});
    }

    protected Expression makeConstructorCall(Expression a1, Expression a2, Expression a3, Expression a4, Expression a5, Expression a6) {
	return makeConstructorCall(new Expression[] {a1, a2, a3, a4, a5, a6});
    }

    protected Expression makeConstructorCall(Expression a1, Expression a2, Expression a3, Expression a4, Expression a5, Expression a6, Expression a7) {
	return makeConstructorCall(new Expression[] {a1, a2, a3, a4, a5, a6, a7});
    }

    protected Expression makeConstructorCall(Expression a1, Expression a2, Expression a3, Expression a4, Expression a5, Expression a6, Expression a7, Expression a8, Expression a9) {
	return makeConstructorCall(new Expression[] {a1, a2, a3, a4, a5, a6, a7, a8, a9});
    }

    // Make an expression that when run will re-create this tree node.
    public Expression constructor() {
        // Default for nodes that do not override this: one zero argument; subclasses whose
        // constructors take other arguments must override.
        return  makeConstructorCall(IntExpression.zero);
    }

    // Call constructor on every node in a list; null entries become null literals
    protected static Expression[] constructorArgs(Syntax[] a) {
	Expression[] e = new Expression[a.length];
	for (int i = 0 ; i < a.length ; i++) {
	    // A null entry would have no constructor() to call, so it becomes a null literal at that
	    // index.
	    e[i] = (a[i] == null) ? new NullExpression(0) : a[i].constructor();
	}
	return e;
    }

    // Make an expression containing a list of constructors that when run will re-create the list.
    public static
    Expression constructorKind(Identifier kind, Syntax[] a) {
        return constructorKind(new IdentifierExpression(0, kind), a);
    }
    public static
    Expression constructorKind(IdentifierExpression kind, Syntax[] a) {
	// A missing array yields idNull rather than an empty container, which keeps null distinct from
	// length zero.
	if (a == null)
	    return IdentifierExpression.idNull;
	// The container is created with the list length; for two nodes the result reads as new
	// kind(2), then pushId(c0), pushId(c1), then toArrayId().
	Expression e = new NewInstanceExpression(0,
						 kind,
						 new Expression[] {
						     new IntExpression(a.length)
						 });
	return constructor(e, constructorArgs(a));
    }
    public static Expression make(Expression[] a) 	{
        return constructorKind(expressionStack, a);
    }
    public static Expression make(Statement[] a) 	{
        return constructorKind(statementStack, a);
    }
    public static Expression make(Type[] a) {
        return constructorKind(typeStack, a);
    }
    public static Expression make(Identifier[] a) {
        return constructorKind(identifierStack, a);
    }
    public static Expression make(ClassDeclaration[] a) {
        return constructorKind(classDeclarationStack, a);
    }

    // different kinds of literals
    public static Expression make(Syntax a)         {
        return (a == null) ? new NullExpression(0) : a.constructor();
    }
    public static Expression make(String a)         {
        return (a == null) ? new NullExpression(0) : new StringExpression(0, a);
    }
    public static Expression make(Object a)         {
        // Any other object is recorded only by its toString text as a string literal.
        return make(a.toString());
    }
    public static Expression make(int a)            {
        return new IntExpression(0, a);
    }
    public static Expression make(char a)           {
        return new CharExpression(0, a);
    }
    public static Expression make(byte a)           {
        return new ByteExpression(0, a);
    }
    public static Expression make(long a)        {
        return new LongExpression(0, a);
    }
    public static Expression make(float a)        {
        return new FloatExpression(0, a);
    }
    public static Expression make(double a)        {
        return new DoubleExpression(0, a);
    }
    public static Expression make(boolean a)         {
        return new BooleanExpression(0, a);
    }

    public void print(SourcePrintStream out) {
        // The base node cannot print itself, so toString and getPrintLength throw this
        // CompilerError unless a subclass overrides print.
        throw new CompilerError("print");
    }

    public static String toString(Syntax s) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Printing goes into an in-memory buffer, whose bytes are turned back into text with the
        // platform default charset.
        s.print(new SourcePrintStream(buf));
        return buf.toString();
    }
    public int getPrintLength() {
        // Prints the whole node just to measure it, so the cost grows with subtree size.
        return toString().length();
    }

    public String toString(){
	return toString(this);
    }

    protected static Expression constructor(Expression e, Expression[] a) {
	for (int i = 0 ; i < a.length ; i++) {
	    // Each argument wraps the previous expression, so the calls run in array order, the first
	    // element first.
	    e = new MethodExpression(0, e, pushId, new Expression[] {
		a[i]
	    });
	}
	// Runs even when a is empty, giving the container plus one toArrayId call.
	return new MethodExpression(0, e, toArrayId, new Expression[0]);
    }

    /**
     * Leaf-like default: no children to visit.
     */
    public void traverse(SyntaxWalker r)    {
    }

    /**
     * Default keeps the node itself; subclasses can return a replacement.
     */
    public Syntax traverseInstance(SyntaxWalker r)    {
	return this;
    }

    // Return a clone of a syntax node, using the cloneable magic
    public static Syntax clone(Syntax s) {
	Syntax newS = null;
	try {
	    if (s != null) {
		// Object.clone makes a shallow copy, so child nodes and arrays stay shared with the
		// original.
		newS = (Syntax)s.clone();
	    }
	} catch (CloneNotSupportedException ecns) {;}
	// Null when s is null or cloning is refused.
	return newS;
    }
}
