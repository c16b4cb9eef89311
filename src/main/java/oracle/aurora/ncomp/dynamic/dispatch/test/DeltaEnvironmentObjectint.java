package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * User method
 * (defmethod delta ((env Environment) (synt Object) (base int))
 *  (== (& (length (toString synt)) base)
 *      1))
 *
 */


class DeltaEnvironmentObjectint extends DeltaMethod {
    public DeltaEnvironmentObjectint () {
	// Fallback that applies to every argument class.
	setSpecializers(new String[]{ "java.lang.Object" });
    }
    boolean test(Environment env,Syntax synt, int base) {
	Environment unusedEnv = env;

 // Tests bit 0 of the text length when base is 1, e.g. length 5 gives true.
 return (synt.toString().length() & base) ==  1;
}
}
