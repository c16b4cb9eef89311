/*
 * Folds a method call with a constant or resolvable receiver and constant arguments into its
 * result at compile time. execute takes a receiver value from a constant receiver form and a
 * receiver class from an object, constant or class-name form. It builds the argument values and
 * SyntaxFormToClassObject types, finds the public method by exact signature and invokes it.
 * makeConstantForm turns the result into a literal form for primitives, or an ObjectExpression
 * otherwise. Every failure is swallowed and the original MethodExpression is returned.
 */
package oracle.aurora.java.mop;

import java.lang.reflect.Method;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.ConstantExpression;
import oracle.aurora.ncomp.tree.Context;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ObjectExpression;
import oracle.aurora.ncomp.tree.Syntax;

public class InvokeMethod 
{
    // forces registration of the SyntaxFormToClassObject methods
    private static Object ensureMethods = new oracle.aurora.java.mop.SyntaxFormToClassObjectMethods() ;

    // the MethodExpression to be executed

    private MethodExpression form = null;

    public void setForm(MethodExpression form)
    {
	this.form = form;
    }

    public MethodExpression getForm()
    {
	return this.form;
    }

    // the environment

    private Environment env = null;

    public void setEnv(Environment env)
    {
	this.env = env;
    }

    public Environment getEnv()
    {
	return this.env;
    }

    // the context

    private Context ctx = null;

    public void setCtx(Context ctx)
    {
	this.ctx = ctx;
    }

    public Context getCtx()
    {
	return this.ctx;
    }



    public InvokeMethod(Environment environment, Context context, MethodExpression expression) 
    {
	setForm(expression);
	setEnv(environment);
	setCtx(context);

    }

    /**
     * Returns false only for an object form; identifiers and anything unknown count as static.
     */
    private boolean isStatic(Expression expression)
    {
	if (expression != null && (expression instanceof ObjectExpression)) {
	    ObjectExpression objectExpression = (ObjectExpression) expression;
	    return false;
	}
	if (expression != null && (expression instanceof IdentifierExpression)) {
	    IdentifierExpression identifierExpression = (IdentifierExpression) expression;
	    // either a class or a namespace ... 
	    return true;
	}
	// assume static if unknown
	return true;
    }

    /**
     * Only an object form or a literal (such as a string) has a receiver value; static calls get
     * null, which invoke ignores.
     */
    private Object findReceiver(Expression expression)
    {
	if (expression != null && (expression instanceof ConstantExpression)) {
	    return ((ConstantExpression)expression).getValue();
	}
	return null;
    }
    
    /**
     * Checked in order: an object form prefers its declared type and falls back to its value's
     * class; a literal asks SyntaxFormToClassObject; an identifier is resolved like a class name.
     * Anything else, or a failed lookup, gives null.
     */
    private Class findReceiverClass(Expression expression)
    {
	if (expression != null && (expression instanceof ObjectExpression)) {
	    ObjectExpression objectExpression = (ObjectExpression) expression;
	    Object obj = objectExpression.getType();
	    if (obj != null && (obj instanceof Class)) {
		return (Class) obj;
	    }
	    // fall back to the class of the value
	    return objectExpression.getValue().getClass();
	}
	// a literal receiver, such as "ab" in "ab".length()
	if (expression != null && (expression instanceof ConstantExpression)) {
	    return SyntaxFormToClassObject.run(expression);
	}
	if (expression != null && (expression instanceof IdentifierExpression)) {
	    IdentifierExpression identifierExpression = (IdentifierExpression) expression;
	    try {
		Identifier id = identifierExpression.getId();
		// Resolution goes through the context's field; if it or forName throws, the "java.lang."
		// prefix is tried next, so Math finds java.lang.Math.
		return java.lang.Class.forName(getCtx().getField().resolve(getEnv(),id).toString());
	    }
	    catch (Exception e) {
		
	    }
	    try {
		return java.lang.Class.forName("java.lang."+identifierExpression.toString());
	    }
	    catch (Exception e2) {
	    }
	    // nothing worked...
	}
	return null;
    }

    /**
     * One slot per argument: a constant supplies its value, any other form supplies null.
     */
    private Object[] buildArgumentList()
    {
	Expression args[] = getForm().getArgs();
	Object list[] = new Object[args.length];

	for (int i = 0; i < args.length; i++) {
	    Expression form = args[i];
	    if (form != null && (form instanceof ConstantExpression)) {
		ConstantExpression ce = (ConstantExpression) form;
		list[i] = ce.getValue();
	    }
	    else {
		// non-constant arguments have no value yet
		list[i] = null;
	    }
	}
	return list;
    }

    /**
     * For "ab".indexOf('b') the types are {char.class}, because a char literal maps to
     * Character.TYPE; this exactness is what lets getMethod match the declared parameter.
     */
    private Class[] buildArgumentTypes()
    {
	Expression args[] = getForm().getArgs();
	Class types[] = new Class[args.length];
	
	for (int i = 0; i < args.length; i++) {
	    types[i] = SyntaxFormToClassObject.run(args[i]);
	}
	return types;
    }

    /**
     * The receiver value and class are found independently, so a static call has a class but a
     * null value, which Method.invoke accepts for static methods.
     */
    public Expression execute()
    {
	String methodName = form.getId().toString();

	//      do receiver value
	Expression receiver = form.getRight();

	isStatic(receiver);

	//      find receiver
	Object receiverObject = findReceiver(receiver);
	Class receiverClass = findReceiverClass(receiver);

	//      gather up some arguments for the invocation
	Object args[] = buildArgumentList();
	//      and some types
	Class types[] = buildArgumentTypes();

	//      get the Method
	java.lang.reflect.Method method = null;
	try {
	    // A null receiver class or a signature with no exact public match leaves method null, and
	    // invoke below then throws into its catch.
	    method = receiverClass.getMethod(methodName, types);
	} 
	catch (Exception e1) {
	}

	try {
	    //      do the invocation
	    Object result = method.invoke(receiverObject, args);

	    //      build a constant result and return
	    return makeConstantForm(method.getReturnType(), result);

	} 
	catch (Exception e2) {

	}

	// Any failure in lookup, invocation or conversion returns the call form unevaluated.
	return form;
    }


    /**
     * Method.invoke boxes primitive results, so each primitive case unboxes with the matching
     * wrapper cast. For returnType int.class and result Integer 5, the result is Syntax.make(5).
     * Void and every reference type are wrapped in an ObjectExpression carrying the declared type.
     */
    public static Expression makeConstantForm(Class returnType, Object result)
    {
	if (returnType.isPrimitive()) {
	    if (returnType == ((Class) void.class)) {
		// For a void method invoke returns null, so this wraps a null value typed as void.
		return new ObjectExpression(0,returnType,result);
	    }
	    if (returnType == ((Class) boolean.class)) {
		return Syntax.make(((Boolean) result).booleanValue());
	    }
	    if (returnType == ((Class) byte.class)) {
		return Syntax.make(((Byte) result).byteValue());
	    }
	    if (returnType == ((Class) char.class)) {
		return Syntax.make(((Character) result).charValue());
	    }
	    if (returnType == ((Class) short.class)) {
		return Syntax.make(((Short) result).shortValue());
	    }
	    if (returnType == ((Class) int.class)) {
		return Syntax.make(((Integer) result).intValue());
	    }
	    if (returnType == ((Class) float.class)) {
		return Syntax.make(((Float) result).floatValue());
	    }
	    if (returnType == ((Class) long.class)) {
		return Syntax.make(((Long) result).longValue());
	    }
	    if (returnType == ((Class) double.class)) {
		return Syntax.make(((Double) result).doubleValue());
	    }
	}
	if (returnType.isArray()) {
	}
	// Reference results, arrays included, keep their declared return type rather than the runtime
	// class of the value.
	return new ObjectExpression(0,returnType,result);
    }
}
