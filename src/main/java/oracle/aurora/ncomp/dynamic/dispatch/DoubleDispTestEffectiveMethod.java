/*
 * Effective method of the two-argument demo: apply wraps both arguments in a call object and lets
 * the combination drive the invocation.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DoubleDispTestEffectiveMethod extends DoubleDispTestMethod {
  MethodCombination mcomb;

  DoubleDispTestEffectiveMethod(MethodCombination mcomb) {
    this.mcomb = mcomb;
  }

  void apply (Object arg1, Object arg2) {
    mcomb.drive(new DoubleDispTestEffectiveMethodCall(mcomb, arg1, arg2));
  }

  public void toString_Attributes(StringBuffer buffaux) {
    super.toString_Attributes(buffaux);
    buffaux.append(" "+mcomb);
  }
}
