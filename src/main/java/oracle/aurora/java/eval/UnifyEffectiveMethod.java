/*
 * Effective method of Unify. Running it packs the arguments into a UnifyEffectiveMethodCall, lets
 * the method combination drive that call through its methods, and returns the pair the call
 * collected.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;

class UnifyEffectiveMethod extends UnifyMethod {

    MethodCombination mcomb;

    Expression[] run(EvalWalker obj, Expression arg1, Expression arg2) {
        return (((UnifyEffectiveMethodCall) mcomb
                .drive(new UnifyEffectiveMethodCall(mcomb, obj, arg1, arg2))).effectiveMethodCallResult);
    }

    UnifyEffectiveMethod(MethodCombination methods) {
        mcomb = methods;
    }

    public void toString_Attributes(StringBuffer buff) {
        super.toString_Attributes(buff);
        // Appends the method combination after the inherited attributes.
        buff.append(" " + mcomb);
    }
}
