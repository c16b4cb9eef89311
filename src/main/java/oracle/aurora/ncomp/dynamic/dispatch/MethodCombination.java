package oracle.aurora.ncomp.dynamic.dispatch;

/**
 * The method combination class computes the effective method (a.k.a
 * discriminating function) from a list of applicable dynamic method
 * objects, i.e. the generic function specifies a method combination
 * class, which is used to compute the effective method from the list
 * of applicable methods (sorted in decreasing precedence order).
 *
 */

public abstract
class MethodCombination {

    /**
     * This driver takes the arguments to the generic function, passes
     * them into the effective method and returns the call holding the
     * result of the method call.
     */
    public abstract
    EffectiveMethodCall
    drive (EffectiveMethodCall em);

    /**
     * Returns the effective method; by default the given method itself.
     */
    public
    DynamicMethod
    computeEffectiveMethod (DynamicMethod gf)
    {
	// Subclasses override this to skip the combination machinery when a single method suffices.
	return gf;
    }

    public
    String
    toString ()
    {
	StringBuffer sb = new StringBuffer();
	// Output has the form "{ClassName attributes}", with subclasses supplying the attributes.
	sb.append("{" + this.getClass().getName());
	toString_Attributes(sb);
	sb.append("}");
	return sb.toString();
    }


    /**
     * Hook for subclasses; appends nothing by default.
     */
    protected
    void
    toString_Attributes (StringBuffer sb) {};
}
