/*
 * Pairs a long operand with a float operand by converting the long to float, so both sides of the
 * returned pair are float expressions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerLongExpressionFloatExpression extends UnifyMethod {
  
  public UnifyEvalWalkerLongExpressionFloatExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.LongExpression", 
      "oracle.aurora.ncomp.tree.FloatExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    LongExpression lhs = (LongExpression) arg_1;
    FloatExpression rhs = (FloatExpression) arg_2;
    // Only the left side is rebuilt and the right float passes through; longs above 2^24 can
    // round, so 16777217L becomes 16777216.0f.
    return JavaEvaluator.makeValuePair (        
    Syntax.make ((float) lhs.longValue ()),
    rhs
    );
  }
  
}
