/*
 * Carries one argument so the method combination can pass it to each DemoGFMethod's apply.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DemoGFEffectiveMethodCall extends EffectiveMethodCall {
  Object arg1;

  DemoGFEffectiveMethodCall(MethodCombination mcomb, Object arg1) {
    super(mcomb);
    this.arg1 = arg1;
  }

  public void invoke(DynamicMethod method) {
    ((DemoGFMethod) method).apply(arg1);
  }

}
