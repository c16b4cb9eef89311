/*
 * Pairs an int operand with a long operand by widening the int to a long, so both sides of the
 * returned pair are long expressions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerIntegerExpressionLongExpression extends UnifyMethod {
  
  public UnifyEvalWalkerIntegerExpressionLongExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.IntegerExpression", 
      "oracle.aurora.ncomp.tree.LongExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    IntegerExpression lhs = (IntegerExpression) arg_1;
    LongExpression rhs = (LongExpression) arg_2;
    // Only the left side is rebuilt and the right long passes through; int to long is exact, so -5
    // becomes -5L.
    return JavaEvaluator.makeValuePair (        
    Syntax.make ((long) lhs.intValue ()),
    rhs
    );
  }
  
}
