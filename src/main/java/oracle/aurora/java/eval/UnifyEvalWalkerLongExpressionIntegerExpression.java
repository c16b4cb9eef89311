/*
 * Pairs a long operand with an int operand by widening the int to a long, so both sides of the
 * returned pair are long expressions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerLongExpressionIntegerExpression extends UnifyMethod {
  
  public UnifyEvalWalkerLongExpressionIntegerExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.LongExpression", 
      "oracle.aurora.ncomp.tree.IntegerExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    // Int to long is exact, so an int of -5 becomes -5L and the left long passes through
    // unchanged.
    return JavaEvaluator.makeValuePair ((LongExpression) arg_1, 
    Syntax.make (
    (long) ((IntegerExpression) arg_2).intValue ()
    ) );
  }
  
}
