/*
 * A single-argument generic function that maps a syntax form to the Java class its value would
 * have, dispatching on the form's own class. run first asks the discriminator for a method for the
 * form. Only when none is found does it compute an effective method from the registered methods,
 * combined by a JavaMethodCombination. Methods must be registered through add before run can
 * dispatch to them.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObject extends oracle.aurora.ncomp.dynamic.dispatch.GenericFunction {
    static Class run (Syntax forms)  {
	// The discriminator is a SingleDispatchDiscriminator, so only the one argument's class takes
	// part in the choice.
	Object method = self.discriminator.get(forms);
	if (method == null) {
	    method = self.computeEffectiveMethod(new Object[] { forms });
	}
	return ((SyntaxFormToClassObjectMethod)method).run(forms);
    }
    
    static boolean add (oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod m) {
	self.addMethod(m);
	return true;
    }
    
    static String dynamicSignature = "v";
    public static String methodCombination = "JavaMethodCombination";
    /**
     * Sole instance; the private constructor makes the static run and add the only entry points.
     */
    private static SyntaxFormToClassObject self = new SyntaxFormToClassObject();
    private SyntaxFormToClassObject () {
	this.discriminator =
	    new oracle.aurora.ncomp.dynamic.dispatch.SingleDispatchDiscriminator();
    }
    public oracle.aurora.ncomp.dynamic.dispatch.MethodCombination computeMethodCombination (oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod methods[]) {
	return new oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination(methods);
    }
    
    public oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod computeEffectiveMethod (oracle.aurora.ncomp.dynamic.dispatch.MethodCombination mc) {
	return mc.computeEffectiveMethod
	    (new SyntaxFormToClassObjectEffectiveMethod(mc));
    }
}
