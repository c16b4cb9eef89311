/*
 * Method of IsOdd specialised to CompoundStatement: true when it holds more than 55 statements, so
 * 56 gives true and 55 gives false.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.tree.CompoundStatement;

class IsOddCompoundStatement extends IsOddMethod {
    public IsOddCompoundStatement () {
	setSpecializers(new String[]{ "oracle.aurora.ncomp.tree.CompoundStatement" });
    }
boolean test(Object form){
	CompoundStatement synt = (CompoundStatement) form;

  return ((CompoundStatement) synt).getStatements().length > 55;
}
}
