/*
 * Carries the form through a method combination and records what the chosen methods return. Each
 * invoke overwrites the result field, so the value read afterwards comes from the last method
 * invoked.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectEffectiveMethodCall extends oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall {
   Syntax form;
   Class effectiveMethodCallResult;
   SyntaxFormToClassObjectEffectiveMethodCall (oracle.aurora.ncomp.dynamic.dispatch.MethodCombination mcomb, Syntax form)  {
	super(mcomb);
	this.form = form;
    }
    
    public void invoke (oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod m)  {
	this.effectiveMethodCallResult = ((SyntaxFormToClassObjectMethod) m).run(form);
    }
}
