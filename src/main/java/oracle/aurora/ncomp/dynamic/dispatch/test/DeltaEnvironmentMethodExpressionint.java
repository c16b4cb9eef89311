package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * User method
 * (defmethod delta ((env Environment) (synt MethodExpression) (base int))
 *  (> (length (MethodExpression-arguments synt)) base))
 *
 */


class DeltaEnvironmentMethodExpressionint extends DeltaMethod {
    public DeltaEnvironmentMethodExpressionint () {
	// Applies only when synt is a MethodExpression.
	setSpecializers(new String[]{ "oracle.aurora.ncomp.tree.MethodExpression" });
    }
    boolean test(Environment env,Syntax syntax, int base) {
	Environment unusedEnv = env;
	MethodExpression synt = (MethodExpression) syntax;

 // True when the argument count exceeds base, e.g. 4 arguments with base 3.
 return (((MethodExpression) synt).getArgs()).length >  base;
}
}
