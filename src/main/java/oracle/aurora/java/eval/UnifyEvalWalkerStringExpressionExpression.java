/*
 * Pairs a string operand with any other expression by converting the right side to a string
 * expression built from its toString result.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerStringExpressionExpression extends UnifyMethod {
  
  public UnifyEvalWalkerStringExpressionExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.StringExpression", 
      "oracle.aurora.ncomp.tree.Expression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    StringExpression lhs = (StringExpression) arg_1;
    return JavaEvaluator.makeValuePair (
        lhs,
    Syntax.make (arg_2.toString ())
    );
  }
  
}
