package oracle.aurora.ncomp.dynamic.dispatch;

/**
 * The JavaMethodCombination implements the semantics of generic functions
 * defined in the Java language.
 *
 * <p>It takes the sorted list of applicable
 * methods and generates the call sequence. A given method combination typically
 * defines some ordering on the methods and which slice of the list of
 * applicable methods each method invokes. When each method in the
 * effective method invokes exactly the next method in the list,
 * i.e. the primary methods are called in decreasing specificity order
 * and each invokes <b>call-next-method</b> exactly once, Java's method
 * combination semantics for generic functions is implemented.
 *
 */

public class JavaMethodCombination extends MethodCombination {

    /**
     * Applicable methods in decreasing specificity; index 0 is the most specific and is the one
     * invoked first.
     */
    DynamicMethod[] methods;

    public
    JavaMethodCombination (DynamicMethod[] methods)
    {
	this.methods = methods;
    }

    /**
     * Drive an instance of a subclass of 
     * <code>EffectiveMethodCall</code> according to the
     * method combination.
     */
    public
    EffectiveMethodCall
    drive (EffectiveMethodCall em)
    {
	// Starts the chain at the most specific method, handing it the whole array and index 1 so its
	// next call reaches methods[1]. An empty array throws ArrayIndexOutOfBoundsException here.
	em.invoke(methods[0].makeCallClosureWithNextCall(methods, 1));
	return em;
    }

    /**
     * Returns the given effective method if the most specific method
     * calls the next method, otherwise the most specific method itself.
     */
    public 
    DynamicMethod
    computeEffectiveMethod (DynamicMethod gf)
    {
	// When the most specific method never calls the next method, the chain is unneeded and that
	// method can be used directly.
	return ((methods[0].callsNextMethod()) ? gf : methods[0]);
    }

    public
    void
    toString_Attributes (StringBuffer sb)
    {
	sb.append(" {");
	int n = methods.length;
	for (int i = 0; i < n; i++)
	    {
		// Separator goes before every element except the first, e.g. three methods give "{a, b,
		// c}".
		if (i > 0) sb.append(", ");
		sb.append(methods[i].toString());
	    }
	sb.append("}");
	return;
    }
}
