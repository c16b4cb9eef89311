/*
 * Pairs a float operand with an int operand by converting the int to float, so the returned pair
 * holds two float expressions in the original left-right order.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerFloatExpressionIntegerExpression extends UnifyMethod {
  
  public UnifyEvalWalkerFloatExpressionIntegerExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.FloatExpression", 
      "oracle.aurora.ncomp.tree.IntegerExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    // Int to float rounds above 2^24; for example 16777217 becomes 16777216.0f.
    return JavaEvaluator.makeValuePair ((FloatExpression) arg_1, 
    Syntax.make (
    (float) ((IntegerExpression) arg_2).intValue ()
    ) );
  }
  
}
