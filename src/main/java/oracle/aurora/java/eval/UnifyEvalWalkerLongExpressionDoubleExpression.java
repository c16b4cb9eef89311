/*
 * Pairs a long operand with a double operand by converting the long to a double, so both sides of
 * the returned pair are double expressions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerLongExpressionDoubleExpression extends UnifyMethod {
  
  public UnifyEvalWalkerLongExpressionDoubleExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.LongExpression", 
      "oracle.aurora.ncomp.tree.DoubleExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    LongExpression lhs = (LongExpression) arg_1;
    DoubleExpression rhs = (DoubleExpression) arg_2;
    // Only the left side is rebuilt and the right double passes through; longs above 2^53 round,
    // so 9007199254740993L becomes 9007199254740992.0.
    return JavaEvaluator.makeValuePair (        
    Syntax.make ((double) lhs.longValue ()),
    rhs
    );
  }
  
}
