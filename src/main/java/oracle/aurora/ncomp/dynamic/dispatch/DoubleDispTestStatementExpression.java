/*
 * Demo method specialized on Statement and then Expression, printing both arguments.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

class DoubleDispTestStatementExpression extends DoubleDispTestMethod {

  DoubleDispTestStatementExpression() {
    // If either class fails to load, the exception is swallowed and the specializers stay unset,
    // which GenericFunction.ensureMethod reports as a bad method.
    try {
      setSpecializers(new Class[] {Class.forName("oracle.aurora.ncomp.tree.Statement")
				  ,Class.forName("oracle.aurora.ncomp.tree.Expression")
				  });
    } catch (Exception exc) {
    }
  }

  void apply(Object arg1, Object arg2) {
    Statement statement = (Statement) arg1;
    Expression expression = (Expression) arg2;
    System.out.println("-- DoubleDispTestStatementExpression: "+statement+expression);
  }
}
