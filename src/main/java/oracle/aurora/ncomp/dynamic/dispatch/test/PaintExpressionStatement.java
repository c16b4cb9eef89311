/*
 * Paint method for an Expression followed by a Statement; the casts fail on other types. It prints
 * a label and both arguments, joined with no separator.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

class PaintExpressionStatement extends PaintMethod {
    public PaintExpressionStatement () {
	setSpecializers(new String[]{ "oracle.aurora.ncomp.tree.Expression", "oracle.aurora.ncomp.tree.Statement" });
    }
void  apply(Object first, Object second){
 Expression what = (Expression) first; Statement where = (Statement) second;
   System.out.println("Expression and Statement " + what + where);
}
}
