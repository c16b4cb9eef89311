package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;

/**
 *  Abstract class to represent parameters and the means of passing them
 *  between JVM and JTC in caller and callee.
 *  
 *  1. Caller Side 
 * 
 *  (a) for JTC_JTC_CALL_ARGS
 *      and JTC_JTC_CALLEE_TO_CALLEE as they appear in
 *      decls, call sites,
 * 	and constant pool.
 * 	
 *  (b) for JTC_CACHE_CALLEE_ARGS_DECL
 *      and JTC_CACHE_CALLEE_TO_CALLEE.
 * 	
 * 
 *  2. Callee Side
 * 
 *  (c) for JTC_JTC_JTC_STUB_ARGS
 * 	for cross call stubs
 * 
 *  (d) for JTC_CACHE_CALLER_ARGS_IMPL
 *      and JTC_CACHE_CALLEE_TO_CALLEE.
 *   
 * 
 * Each subclass implements these methods, which implicitly define the
 * Caller and Callee side conventions for a given composite model.
 */
abstract class CallingConventions {
    /**
     * The translator argument is not kept here.
     */
    CallingConventions(Translator tran) { }
	
    /** Argument list (a): operands for JTC stubs */
    public abstract Expression[] getJtcCallRequiredArguments();
    /**
     * Argument list (c) for JTC stubs: operands for JTC->JTC calls
     */
    public abstract Expression[] getJtcToJtcCallRequiredArguments();
    /** Argument list (d) for cache stub and an override's parameter list */
    public abstract Expression[] getCacheCallRequiredArguments();
    /**
     * Argument list identifier names given out to parameter lists.
     */
    public abstract Identifier[] getMethodRequiredArgumentNames();
    /**
     * Argument list identifier types given out to parameter lists.
     */    
    public abstract Type[] getMethodRequiredArgumentTypes();
    
    /**
     * Method arguments as an array of expressions, converted from
     * getMethodRequiredArgumentTypes().
     */
    private Expression[] methodRequiredArgumentTypesAsExpressions = null;
    /**
     * Built on first call and cached, so later changes to the required argument types are not
     * reflected.
     */
    public Expression[] getMethodRequiredArgumentTypesAsExpressions() {
	if (methodRequiredArgumentTypesAsExpressions == null) {
	    methodRequiredArgumentTypesAsExpressions = computeMethodRequiredArgumentTypesAsExpressions();
	}
	return methodRequiredArgumentTypesAsExpressions;
    }
    protected Expression[] computeMethodRequiredArgumentTypesAsExpressions() {
	// argTypes is unused; the types are fetched again in the next call.
	Type[] argTypes = getMethodRequiredArgumentTypes();
	return typeArrayToExpressionArray(getMethodRequiredArgumentTypes());
    }

    private int jtcCallNumberOfRequiredArguments = 0;
    /** Number of arguments in the JTC->JTC-cached callee. */
    public int getJtcCallNumberOfRequiredArguments() {
	// Zero doubles as "not yet computed", so a convention with no required arguments recomputes on
	// every call and still returns 0.
	if (jtcCallNumberOfRequiredArguments == 0) {
	    jtcCallNumberOfRequiredArguments = computeJtcCallNumberOfRequiredArguments();
	}
	return jtcCallNumberOfRequiredArguments;
    }

    protected int computeJtcCallNumberOfRequiredArguments() {
	// By default the count equals the number of required argument names, not the number of types.
	return getMethodRequiredArgumentNames().length;
    }

    /**
     * Helper to make expressions out of an array of types.
     */
    private static Expression[] typeArrayToExpressionArray
	(Type[] types) {
	// Each type becomes a bare identifier expression of its name, in the same order as the input
	// array.
	int length = types.length;
	ExpressionStack result = new ExpressionStack(length);
	for (int i = 0; i < length; i++) {
	    result.push(new IdentifierExpression(0, types[i].getName()));
	}
	return result.toArray();
    }
}
