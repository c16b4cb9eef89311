/*
 * Carries the single IsOdd argument through a method combination and stores the boolean returned
 * by the method it invokes.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;

class IsOddEffectiveMethodCall extends EffectiveMethodCall {
Object synt;
boolean effectiveMethodCallResult;
IsOddEffectiveMethodCall(MethodCombination mcomb, Object synt) {
  super(mcomb);
  this.synt = synt;
}
public void invoke(DynamicMethod m) {
  // Each invoke overwrites the previous result.
  this.effectiveMethodCallResult = (((IsOddMethod)m).test(synt));
}
}
