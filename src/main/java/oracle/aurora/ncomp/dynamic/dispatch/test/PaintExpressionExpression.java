/*
 * Paint method for two Expression arguments: prints a label followed by both arguments' string
 * forms, joined with no separator.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.tree.Expression;

class PaintExpressionExpression extends PaintMethod {
    public PaintExpressionExpression () {
	setSpecializers(new String[]{ "oracle.aurora.ncomp.tree.Expression", "oracle.aurora.ncomp.tree.Expression" });
    }
void  apply(Object first, Object second){
 Expression what = (Expression) first; Expression where = (Expression) second;
   System.out.println("Expression and Expression " + what + where);
}
}
