/*
 * Paint is a two-argument generic function that dispatches on both arguments and combines methods
 * with JavaMethodCombination. The static apply asks the singleton's DoubleDispatchDiscriminator
 * for an effective method, computes one from both arguments on a miss, and calls apply on it. It
 * returns nothing, so methods act only by side effect.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DoubleDispatchDiscriminator;
import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.GenericFunction;
import oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;

class Paint extends GenericFunction {
static void apply(Object what,Object where)
      {
{
    
    // Looks up by both arguments, unlike the single dispatch functions.
    Object cache = self.discriminator.get(what,where);
    
    if (cache == null) {
      Object[] d = { what,where };
      // Both arguments take part in computing the effective method on a miss.
      cache = self.computeEffectiveMethod(d);
    }
    ((PaintMethod) cache).apply(what, where);
  }
}


    static
    boolean
    add (DynamicMethod m)
    {
	self.addMethod(m);
	return true;
    }

    static String dynamicSignature = "vv";
    public static String methodCombination = "JavaMethodCombination";

    private 
    Paint ()
    {
	discriminator = new DoubleDispatchDiscriminator();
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
	// The PaintEffectiveMethod wrapper is returned only when the most specific method calls the
	// next method.
	return mcomb.computeEffectiveMethod(new PaintEffectiveMethod(mcomb));
    }

    /**
     * Singleton used by apply and add.
     */
    private static Paint self = new Paint();

}
