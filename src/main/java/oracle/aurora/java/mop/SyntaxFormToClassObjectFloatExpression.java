/*
 * Maps a float literal form to the primitive float class, so reflective signature lookups match
 * float parameters.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectFloatExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectFloatExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.FloatExpression"});
    }
    
    Class run (Syntax form)  {
	FloatExpression arg = (FloatExpression) form;
	return Float.TYPE;
    }
}
