/*
 * Effective method of the single-argument demo: applying it hands the combination a call object
 * carrying the argument.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DemoGFEffectiveMethod extends DemoGFMethod {
  MethodCombination mcomb;

  DemoGFEffectiveMethod(MethodCombination mcomb) {
    this.mcomb = mcomb;
  }

  void apply(Object arg1) {
    mcomb.drive(new DemoGFEffectiveMethodCall(mcomb, arg1));
  }

  public void toString_Attributes(StringBuffer buffaux) {
    super.toString_Attributes(buffaux);
    buffaux.append(" "+mcomb);
  }
}
