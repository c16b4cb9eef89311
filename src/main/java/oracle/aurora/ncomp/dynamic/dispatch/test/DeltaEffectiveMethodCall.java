/*
 * Carries one Delta call's arguments through a method combination and keeps the boolean result of
 * the method it is asked to invoke.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.Syntax;

class DeltaEffectiveMethodCall extends EffectiveMethodCall {
Environment env;
Syntax synt;
int base;
boolean effectiveMethodCallResult;
DeltaEffectiveMethodCall(MethodCombination mcomb, Environment env,Syntax synt,int base) {
  super(mcomb);
  this.env = env;this.synt = synt;this.base = base;
}
/**
 * The combination passes the method to run; with JavaMethodCombination that is the most specific
 * one, closed over the next methods from index 1. Each invoke overwrites the stored result.
 */
public void invoke(DynamicMethod m) {
  this.effectiveMethodCallResult = (((DeltaMethod)m).test(env, synt, base));
}
}
