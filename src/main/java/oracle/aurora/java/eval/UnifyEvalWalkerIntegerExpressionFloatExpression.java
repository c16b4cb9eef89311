/*
 * Pairs an int operand with a float operand by converting the int to float, so both sides of the
 * returned pair are float expressions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerIntegerExpressionFloatExpression extends UnifyMethod {
  
  public UnifyEvalWalkerIntegerExpressionFloatExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.IntegerExpression", 
      "oracle.aurora.ncomp.tree.FloatExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    IntegerExpression lhs = (IntegerExpression) arg_1;
    FloatExpression rhs = (FloatExpression) arg_2;
    // Only the left side is rebuilt and the right float passes through; ints above 2^24 round, so
    // 16777217 becomes 16777216.0f.
    return JavaEvaluator.makeValuePair (        
    Syntax.make ((float) lhs.intValue ()),
    rhs
    );
  }
  
}
