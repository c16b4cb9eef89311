/*
 * Pairs an int operand with a double operand by widening the int to a double, so both sides of the
 * returned pair are double expressions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerIntegerExpressionDoubleExpression extends UnifyMethod {
  
  public UnifyEvalWalkerIntegerExpressionDoubleExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.IntegerExpression", 
      "oracle.aurora.ncomp.tree.DoubleExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    IntegerExpression lhs = (IntegerExpression) arg_1;
    DoubleExpression rhs = (DoubleExpression) arg_2;
    // Only the left side is rebuilt and the right double is passed through unchanged; int to
    // double is exact, so 7 becomes 7.0 with no rounding.
    return JavaEvaluator.makeValuePair (        
    Syntax.make ((double) lhs.intValue ()),
    rhs
    );
  }
  
}
