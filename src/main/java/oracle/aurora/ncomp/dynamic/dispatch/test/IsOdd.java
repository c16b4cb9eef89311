/*
 * IsOdd is a single-argument generic function combined with JavaMethodCombination. The static test
 * asks the singleton's discriminator for an effective method keyed by the argument, computes one
 * on a miss, and calls test on it. add registers methods on the same singleton.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.GenericFunction;
import oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.SingleDispatchDiscriminator;

class IsOdd extends GenericFunction {
static boolean test(Object synt)
      {
{
    
    // Keyed by synt's class; a null synt throws NullPointerException.
    Object cache = self.discriminator.get(synt);
    
    if (cache == null) {
      Object[] d = { synt };
      // On a miss the only argument is used to compute the effective method.
      cache = self.computeEffectiveMethod(d);
    }
    return ((IsOddMethod) cache).test(synt);
  }
}


    static
    boolean
    add (DynamicMethod m)
    {
	self.addMethod(m);
	return true;
    }

    static String dynamicSignature = "v";
    public static String methodCombination = "JavaMethodCombination";

    private 
    IsOdd ()
    {
	discriminator = new SingleDispatchDiscriminator();
    }

    public
    MethodCombination
    computeMethodCombination (DynamicMethod[] d)
    {
	return new JavaMethodCombination(d);
    }
    
    public
    DynamicMethod
    computeEffectiveMethod (MethodCombination mcomb)
    {
	// The IsOddEffectiveMethod wrapper is returned only when the most specific method calls the
	// next method.
	return mcomb.computeEffectiveMethod(new IsOddEffectiveMethod(mcomb));
    }

    /**
     * Singleton used by test and add.
     */
    private static IsOdd self = new IsOdd();

}
