/*
 * Holds both arguments in call order so the combination can pass them to each DoubleDispTestMethod
 * it invokes.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DoubleDispTestEffectiveMethodCall extends EffectiveMethodCall {
  Object a1;
  Object a2;

  DoubleDispTestEffectiveMethodCall(MethodCombination mcomb, Object a1, Object a2) {
    super(mcomb);
    this.a1 = a1;
    this.a2 = a2;
  }

  public void invoke(DynamicMethod method) {
    ((DoubleDispTestMethod) method).apply(a1, a2);
  }

}
