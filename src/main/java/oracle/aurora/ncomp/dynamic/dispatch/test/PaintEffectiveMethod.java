/*
 * A PaintMethod that runs a whole method combination; apply drives a PaintEffectiveMethodCall and
 * ignores the returned call, since Paint yields no value.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;

class PaintEffectiveMethod extends PaintMethod {
MethodCombination mcomb;
void apply(Object what,Object where) {
  mcomb.drive(new PaintEffectiveMethodCall(mcomb, what, where));
}
PaintEffectiveMethod(MethodCombination mcomb) {this.mcomb = mcomb;
}
public void toString_Attributes(StringBuffer sb) {
	super.toString_Attributes(sb);
	sb.append(" " + mcomb);
}
}
