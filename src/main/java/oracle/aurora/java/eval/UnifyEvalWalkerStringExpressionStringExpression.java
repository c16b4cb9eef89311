/*
 * Handles two string operands, passing the left through and rebuilding the right as a new string
 * expression from its string value.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerStringExpressionStringExpression extends UnifyMethod {
  
  public UnifyEvalWalkerStringExpressionStringExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.StringExpression", 
      "oracle.aurora.ncomp.tree.StringExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    StringExpression lhs = (StringExpression) arg_1;
    StringExpression rhs = (StringExpression) arg_2;
    return JavaEvaluator.makeValuePair (        
    lhs,
    Syntax.make (rhs.getString ())
    );
  }
  
}
