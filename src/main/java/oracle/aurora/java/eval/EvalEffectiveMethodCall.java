/*
 * Carries one evaluation's walker and form through a method combination and collects the result of
 * the rules it invokes. EvalEffectiveMethod creates this object and reads
 * effectiveMethodCallResult once drive returns.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

class EvalEffectiveMethodCall extends EffectiveMethodCall {
  // ========================================================================
  //  Instances of EffectiveMethodCall Subclasses
  // ========================================================================

  EvalEffectiveMethodCall(MethodCombination mcomb, EvalWalker walker, Syntax form)
  {
    super(mcomb);
    this.walker = walker;
    this.form = form;
  }

  // ------------------------------------------------------------------------

  EvalWalker walker;
  Syntax form;
  Expression effectiveMethodCallResult;

  // ========================================================================
  //  Custom method for use in EffectiveMethod Subclass' 'run'
  // ========================================================================

  public void invoke(DynamicMethod method)
  {
    // Each call replaces the stored result, so when several rules run, the last one invoked
    // decides the value returned.
    effectiveMethodCallResult =
      ((EvalMethod) method).run(walker, form);
  }

}
