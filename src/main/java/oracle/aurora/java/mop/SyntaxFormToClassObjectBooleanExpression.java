/*
 * Maps a boolean literal form to the primitive boolean class, so reflective signature lookups
 * match boolean parameters.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectBooleanExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectBooleanExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.BooleanExpression"});
    }
    
    Class run (Syntax form)  {
	BooleanExpression arg = (BooleanExpression) form;
	return Boolean.TYPE;
    }
}
