/*
 * Method of IsOdd specialised to MethodExpression: true when it has more than 5 arguments, so 6
 * gives true and 5 false.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.tree.MethodExpression;

class IsOddMethodExpression extends IsOddMethod {
    public IsOddMethodExpression () {
	setSpecializers(new String[]{ "oracle.aurora.ncomp.tree.MethodExpression" });
    }
boolean test(Object form){
	MethodExpression synt = (MethodExpression) form;

  return ((MethodExpression) synt).getArgs().length >  5;
}
}
