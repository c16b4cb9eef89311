/*
 * Fallback for any syntax form: answers null, meaning no type is known at compile time.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectSyntax extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectSyntax()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.Syntax"});
    }
    
    Class run (Syntax form)  {
	Syntax arg = form;
	return null;
    }
}
