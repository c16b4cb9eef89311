/*
 * Maps a double literal form to the primitive double class, so reflective signature lookups match
 * double parameters.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectDoubleExpression extends SyntaxFormToClassObjectMethod {
   public SyntaxFormToClassObjectDoubleExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.DoubleExpression"});
    }
    
    Class run (Syntax form)  {
	DoubleExpression arg = (DoubleExpression) form;
	return Double.TYPE;
    }
}
