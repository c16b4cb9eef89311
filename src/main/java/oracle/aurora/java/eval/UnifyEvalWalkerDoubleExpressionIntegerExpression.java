/*
 * Unify method chosen when the first operand is a DoubleExpression and the second an
 * IntegerExpression. It returns the pair with the integer operand converted to a double.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerDoubleExpressionIntegerExpression
  extends UnifyMethod
{

  public UnifyEvalWalkerDoubleExpressionIntegerExpression() {
      String specs[] = {
          "oracle.aurora.ncomp.tree.DoubleExpression",
          "oracle.aurora.ncomp.tree.IntegerExpression"
      };
      // Specializers are class names given in argument order: first operand, then second.
      setSpecializers(specs);
  }

  // widen the integer operand to double
  Expression []
  run(EvalWalker obj, Expression arg1, Expression arg2) {
// Example: operands 4.5 and 2 give the pair 4.5 and 2.0, with the first operand passed through
// unchanged.
return(JavaEvaluator.makeValuePair((DoubleExpression)arg1,
          Syntax.make(
                      (double)((IntegerExpression)arg2).intValue())
           ));

  }

}
