/*
 * An IsOddMethod that runs a whole method combination: test hands its argument to an
 * IsOddEffectiveMethodCall, lets the combination drive it, and returns the recorded boolean.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;

class IsOddEffectiveMethod extends IsOddMethod {
MethodCombination mcomb;
boolean test(Object synt) {
  return ((IsOddEffectiveMethodCall)mcomb.drive(new IsOddEffectiveMethodCall(mcomb, synt))).effectiveMethodCallResult;
}
IsOddEffectiveMethod(MethodCombination mcomb) {this.mcomb = mcomb;
}
public void toString_Attributes(StringBuffer sb) {
	super.toString_Attributes(sb);
	sb.append(" " + mcomb);
}
}
