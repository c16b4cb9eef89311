/*
 * Folds a constructor call whose class and arguments are known at compile time into the object it
 * builds. execute resolves the class from the right-hand form and gathers the constant argument
 * values. It asks SyntaxFormToClassObject for the argument types, then reflectively calls the
 * matching public constructor. On success it returns an ObjectExpression holding the new instance.
 * Any failed step ends in a swallowed exception, and the original NewInstanceExpression is
 * returned, so callers must treat a returned form identical to the input as "not folded".
 */
package oracle.aurora.java.mop;

import java.lang.reflect.Constructor;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.ConstantExpression;
import oracle.aurora.ncomp.tree.Context;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.ObjectExpression;

public class CallConstructor 
{
    // forces registration of the SyntaxFormToClassObject methods
    private static Object ensureMethods = new oracle.aurora.java.mop.SyntaxFormToClassObjectMethods() ;

    // the NewInstanceExpression to be executed

    private NewInstanceExpression form = null;

    public void setForm(NewInstanceExpression form)
    {
	this.form = form;
    }

    public NewInstanceExpression getForm()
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



    public CallConstructor(Environment environment, Context context, NewInstanceExpression expression) 
    {
	setForm(expression);
	setEnv(environment);
	setCtx(context);

    }

    /**
     * Tries two routes. An object form yields the runtime class of its value, and a warning is
     * printed. An identifier is first resolved through the context's field against the
     * environment; if that throws, it is retried with a "java.lang." prefix, so a bare String
     * finds java.lang.String. Other forms, null, or a failed lookup print a message and give null.
     */
    private Class findClass(Expression classForm)
    {
	if (classForm != null && (classForm instanceof ObjectExpression)) {
	    ObjectExpression objectExpression = (ObjectExpression) classForm;
	    System.out.println("warning: CallConstructor object classForm, hmmm: " + classForm);
	    return objectExpression.getValue().getClass();
	}
	if (classForm != null && (classForm instanceof IdentifierExpression)) {
	    IdentifierExpression identifierExpression = (IdentifierExpression) classForm;
	    try {
		Identifier id = identifierExpression.getId();
		// getCtx().getField() must be set here; any exception from resolve or forName falls
		// through to the java.lang attempt.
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
	System.out.println("CallConstructor: could not find class: " + classForm);
	return null;
    }

    /**
     * Fills one slot per argument, in order. Only constant forms contribute a value, so for args
     * (7, x) the list is {Integer 7, null}.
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
     * Each type comes from the SyntaxFormToClassObject generic function, which picks a class from
     * the form's own syntax class. A form with no more specific registered method maps to null.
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
     * Class, values and types are computed before any reflection. A null class or constructor
     * makes the later calls throw inside their try blocks, which sends control to the final
     * return.
     */
    public Expression execute()
    {
	Expression classForm = form.getRight();

	//      find the class
	Class myClass = (findClass(classForm));

	//      gather up some arguments for construction
	Object args[] = buildArgumentList();
	//      and some types
	Class types[] = buildArgumentTypes();

	//      get the Constructor
	java.lang.reflect.Constructor ctor = null;
	try {
	    // getConstructor matches only public constructors whose parameter classes equal the types
	    // array exactly, so an int literal needs int.class and not Integer.class.
	    ctor = myClass.getConstructor(types);
	} 
	catch (Exception e1) {
	}

	try {
	    //      do the construction
	    Object result = ctor.newInstance(args);

	    // build the return Expression value
	    return new ObjectExpression(0, ctor.getDeclaringClass(), result);

	} 
	catch (Exception e2) {

	}

	// Reached when the class, the constructor or the construction failed; the unevaluated form is
	// handed back.
	return form;
    }

}
