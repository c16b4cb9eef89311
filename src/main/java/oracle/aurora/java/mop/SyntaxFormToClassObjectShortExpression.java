/*
 * Maps a short literal form to the primitive short class, so reflective signature lookups match
 * short parameters.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.ShortExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectShortExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectShortExpression()  {
	setSpecializers (new String[] {"oracle.aurora.ncomp.tree.ShortExpression"});
    }
    
    Class run (Syntax form)  {
	ShortExpression arg = (ShortExpression) form;
	return Short.TYPE;
    }
}
