/*
 * A DeltaMethod that runs a whole method combination: test packs its arguments into a
 * DeltaEffectiveMethodCall, lets the combination drive it, and returns the boolean the call
 * recorded.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.Syntax;

class DeltaEffectiveMethod extends DeltaMethod {
MethodCombination mcomb;
boolean test(Environment env,Syntax synt,int base) {
  return ((DeltaEffectiveMethodCall)mcomb.drive(new DeltaEffectiveMethodCall(mcomb, env, synt, base))).effectiveMethodCallResult;
}
DeltaEffectiveMethod(MethodCombination mcomb) {this.mcomb = mcomb;
}
public void toString_Attributes(StringBuffer sb) {
	super.toString_Attributes(sb);
	sb.append(" " + mcomb);
}
}
