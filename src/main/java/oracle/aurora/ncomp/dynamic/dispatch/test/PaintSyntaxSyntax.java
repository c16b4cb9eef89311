/*
 * Paint method for two Syntax arguments: prints a label followed by both arguments' string forms,
 * joined with no separator.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.tree.Syntax;

class PaintSyntaxSyntax extends PaintMethod {
    public PaintSyntaxSyntax () {
	setSpecializers(new String[]{ "oracle.aurora.ncomp.tree.Syntax", "oracle.aurora.ncomp.tree.Syntax" });
    }
void  apply(Object first, Object second){
 Syntax what = (Syntax) first; Syntax where = (Syntax) second;
   System.out.println("Syntax and Syntax " + what + where);
}
}
