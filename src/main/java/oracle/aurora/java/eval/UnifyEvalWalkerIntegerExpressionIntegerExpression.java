/*
 * Handles two int operands, returning a pair in which each side is rebuilt from its int value
 * through Syntax.make instead of passing the original nodes.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntegerExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerIntegerExpressionIntegerExpression extends UnifyMethod {
  
  public UnifyEvalWalkerIntegerExpressionIntegerExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.IntegerExpression", 
      "oracle.aurora.ncomp.tree.IntegerExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    IntegerExpression lhs = (IntegerExpression) arg_1;
    IntegerExpression rhs = (IntegerExpression) arg_2;
    // Both sides keep their values unchanged, so operands 3 and 4 yield a pair holding 3 and 4.
    return JavaEvaluator.makeValuePair (        
    Syntax.make (lhs.intValue ()),
    Syntax.make (rhs.intValue ())
    );
  }
  
}
