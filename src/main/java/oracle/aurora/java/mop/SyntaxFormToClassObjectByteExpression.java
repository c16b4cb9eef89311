/*
 * Maps a byte literal form to the primitive byte class, so reflective signature lookups match byte
 * parameters.
 */
package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.ByteExpression;
import oracle.aurora.ncomp.tree.Syntax;

class SyntaxFormToClassObjectByteExpression extends SyntaxFormToClassObjectMethod {
    public SyntaxFormToClassObjectByteExpression()  {
	setSpecializers(new String[] {"oracle.aurora.ncomp.tree.ByteExpression"});
    }
    
    Class run (Syntax form)  {
	ByteExpression arg = (ByteExpression) form;
	return Byte.TYPE;
    }
}
