/*
 * Maps a long literal form to the primitive long class, so reflective signature lookups match long
 * parameters.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectLongExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectLongExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.LongExpression"});
    }
    
    Class run (Syntax form)  {
	LongExpression arg = (LongExpression) form;
	return Long.TYPE;
    }
}
