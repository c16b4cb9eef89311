/*
 * Carries both Paint arguments through a method combination; it keeps no result, since each method
 * acts only by side effect.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;

class PaintEffectiveMethodCall extends EffectiveMethodCall {
Object what;
Object where;
PaintEffectiveMethodCall(MethodCombination mcomb, Object what,Object where) {
  super(mcomb);
  this.what = what;this.where = where;
}
public void invoke(DynamicMethod m) {
  ((PaintMethod)m).apply(what, where);
}
}
