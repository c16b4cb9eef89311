/*
 * Pairs a double operand with a long operand by widening the long to a double, so both sides of
 * the returned pair are double expressions and the left operand is passed through unchanged.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerDoubleExpressionLongExpression extends UnifyMethod {
  
  public UnifyEvalWalkerDoubleExpressionLongExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.DoubleExpression", 
      "oracle.aurora.ncomp.tree.LongExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    // Long to double rounds above 2^53; for example 9007199254740993 becomes 9007199254740992.0.
    return JavaEvaluator.makeValuePair ((DoubleExpression) arg_1, 
    Syntax.make (
    (double) ((LongExpression) arg_2).longValue ()
    ) );
  }
  
}
