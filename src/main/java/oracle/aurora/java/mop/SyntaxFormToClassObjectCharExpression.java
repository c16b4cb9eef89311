/*
 * Maps a char literal form to the primitive char class, so getMethod can match a parameter
 * declared as char.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.CharExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectCharExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectCharExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.CharExpression"});
    }
    
    Class run (Syntax form)  {
	CharExpression arg = (CharExpression) form;
	return Character.TYPE;
    }
}
