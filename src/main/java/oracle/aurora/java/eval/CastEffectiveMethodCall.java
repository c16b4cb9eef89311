/*
 * Carries one cast call's walker, type designator and value through a method combination, and
 * collects the result of the rules the combination invokes. CastEffectiveMethod creates this
 * object and reads effectiveMethodCallResult after drive returns.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;

class CastEffectiveMethodCall extends EffectiveMethodCall {
  // ========================================================================
  //  Instances of EffectiveMethodCall Subclasses
  // ========================================================================

  CastEffectiveMethodCall(MethodCombination mcomb, EvalWalker walker, Object typeClass, Expression value)
  {
    super(mcomb);
    this.walker = walker;
    this.typeClass = typeClass;
    this.value = value;
  }

  // ------------------------------------------------------------------------

  EvalWalker walker;

  Object typeClass;

  Expression value;

  Expression effectiveMethodCallResult;

  // ========================================================================
  //  Custom method for use in EffectiveMethod Subclass' 'perform'
  // ========================================================================

  public void invoke(DynamicMethod method)
  {
    // Each call overwrites the result, so if the combination invokes several rules, the value left
    // is the one from the last rule invoked.
    effectiveMethodCallResult =
      ((CastMethod) method).perform(walker, typeClass, value);
  }

}
