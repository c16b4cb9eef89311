/*
 * Gives the runtime class of a constant's value; a constant holding Integer 3 yields
 * Integer.class, and a null value yields null.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.ConstantExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectConstantExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectConstantExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.ConstantExpression"});
    }
    
    Class run (Syntax form)  {
	ConstantExpression arg = (ConstantExpression) form;
	Object obj = arg.getValue();
	if (obj != null) {
	    return obj.getClass();
	}
	return null;
    }
}
