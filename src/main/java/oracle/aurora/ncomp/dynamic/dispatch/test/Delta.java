/*
 * Delta is a generic function over (env, synt, base) that dispatches on synt alone and combines
 * methods with JavaMethodCombination. The static test asks the singleton's discriminator for an
 * effective method; on a miss it computes one from synt, then calls test on it with all three
 * arguments. add registers further methods on the same singleton.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.GenericFunction;
import oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.SingleDispatchDiscriminator;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.Syntax;

class Delta extends GenericFunction {
static boolean test(Environment env,Syntax synt,int base)
      {
{
    
    // SingleDispatchDiscriminator.get keys on synt's class, so env and base never affect which
    // method runs; a null synt throws NullPointerException.
    Object cache = self.discriminator.get(synt);
    
    if (cache == null) {
      Object[] d = { synt };
      // On a miss only synt is passed, matching the single dispatch argument.
      cache = self.computeEffectiveMethod(d);
    }
    return ((DeltaMethod) cache).test(env, synt, base);
  }
}


    static
    boolean
    add (DynamicMethod m)
    {
	self.addMethod(m);
	return true;
    }

    static String dynamicSignature = "nvn";
    public static String methodCombination = "JavaMethodCombination";

    private 
    Delta ()
    {
	discriminator = new SingleDispatchDiscriminator();
    }

    public
    MethodCombination
    computeMethodCombination (DynamicMethod[] d)
    {
	// Wraps the sorted applicable methods in a new JavaMethodCombination for each call.
	return new JavaMethodCombination(d);
    }
    
    public
    DynamicMethod
    computeEffectiveMethod (MethodCombination mcomb)
    {
	// JavaMethodCombination returns this DeltaEffectiveMethod only when the most specific method
	// calls the next method; otherwise it returns that method itself.
	return mcomb.computeEffectiveMethod(new DeltaEffectiveMethod(mcomb));
    }

    /**
     * Singleton used by test and add, created when the class initialises.
     */
    private static Delta self = new Delta();

}
