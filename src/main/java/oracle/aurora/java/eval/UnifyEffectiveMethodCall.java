/*
 * Carries one Unify invocation through a method combination. The walker and both expressions are
 * stored at construction, and each invoke runs a chosen UnifyMethod on them, leaving its pair in
 * effectiveMethodCallResult for UnifyEffectiveMethod to read.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;

class UnifyEffectiveMethodCall extends EffectiveMethodCall {

    /* actual outgoing arguments: */
    EvalWalker obj;

    Expression arg1;

    Expression arg2;

    /* incoming result: */
    Expression[] effectiveMethodCallResult;

    UnifyEffectiveMethodCall(MethodCombination mcomb, EvalWalker obj,
            Expression arg1, Expression arg2) {
        super(mcomb);
        this.obj = obj;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /* actual invocation method */
    public void invoke(DynamicMethod meth) {
        // Each invoke overwrites the previous result, so the last method invoked determines the
        // returned value.
        effectiveMethodCallResult = ((UnifyMethod) meth).run(obj, arg1, arg2);
    }
}
