/*
 * Generic function that dispatches on the classes of two expressions and returns the pair produced
 * by the UnifyMethod selected for them. A single instance, created at class load, holds the
 * registered methods and a double-dispatch discriminator. run first asks the discriminator for a
 * method matching both arguments, and only on a miss computes an effective method. That method
 * combines the applicable ones through a JavaMethodCombination wrapped in a UnifyEffectiveMethod.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DoubleDispatchDiscriminator;
import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.GenericFunction;
import oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;

class Unify extends GenericFunction {
    static Expression[] run(EvalWalker obj, Expression arg1, Expression arg2) {
        Object meth = self.discriminator.get(arg1, arg2);
        if (meth == null) {
            meth = self.computeEffectiveMethod(new Object[] { arg1, arg2 });
        }
        return ((UnifyMethod) meth).run(obj, arg1, arg2);
    }

    static boolean add(DynamicMethod m) {
        // Adds the method to the single shared instance and always returns true.
        self.addMethod(m);
        return (true);
    }

    static String dynamicSignature = "nvv";

    public static String methodCombination = "JavaMethodCombination";

    private static Unify self = new Unify();

    private Unify() {
        // Set in the constructor because run reads the discriminator on every call.
        discriminator = new DoubleDispatchDiscriminator();
    }

    public MethodCombination computeMethodCombination(DynamicMethod[] methods) {
        return (new JavaMethodCombination(methods));
    }

    public DynamicMethod computeEffectiveMethod(MethodCombination methods) {
        // The combination is asked to produce the effective method, given a UnifyEffectiveMethod
        // that wraps it.
        return (methods
                .computeEffectiveMethod(new UnifyEffectiveMethod(methods)));
    }
}
