/*
 * Returns the class of the string a string literal holds, so argument matching sees a String
 * parameter.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectStringExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectStringExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.StringExpression"});
    }
    
    Class run (Syntax form)  {
	StringExpression arg = (StringExpression) form;
	return ((arg.getString().getClass()));
    }
}
