/*
 * Registered for the most general Expression, Expression pair; returns both operands unchanged as
 * a value pair, with no type conversion or rebuilding of either side.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;

class UnifyEvalWalkerExpressionExpression extends UnifyMethod {
  
  public UnifyEvalWalkerExpressionExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.Expression", 
      "oracle.aurora.ncomp.tree.Expression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    return JavaEvaluator.makeValuePair (arg_1, arg_2);
  }
  
}
