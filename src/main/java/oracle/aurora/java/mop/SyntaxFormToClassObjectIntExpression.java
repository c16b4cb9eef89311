/*
 * Maps an int literal form to the primitive int class, so getMethod can match a parameter declared
 * as int.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectIntExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectIntExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.IntExpression"});
    }
    
    Class run (Syntax form)  {
	IntExpression arg = (IntExpression) form;
	return Integer.TYPE;
    }
}
