/*
 * Runs a method combination for one form. run hands a fresh call object to the combination's drive
 * and reads the class that the call recorded.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectEffectiveMethod extends SyntaxFormToClassObjectMethod {
    Class run (Syntax form)  {
	return ((SyntaxFormToClassObjectEffectiveMethodCall) mcomb.drive (new SyntaxFormToClassObjectEffectiveMethodCall (mcomb, form))).effectiveMethodCallResult;
    }
    
    MethodCombination mcomb;
    SyntaxFormToClassObjectEffectiveMethod (MethodCombination mcomb)  {
	this.mcomb = mcomb;
    }
    
    public void toString_Attributes (StringBuffer sb)  {
	super.toString_Attributes(sb);
	sb.append(" " + mcomb);
    }
}
