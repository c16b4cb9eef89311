/*
 * Pairs a float operand with a long operand by converting the long to float, so both sides of the
 * returned pair are float expressions with the left kept as is.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerFloatExpressionLongExpression extends UnifyMethod {
  
  public UnifyEvalWalkerFloatExpressionLongExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.FloatExpression", 
      "oracle.aurora.ncomp.tree.LongExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    // Long to float keeps only 24 significant bits, so 16777217L becomes 16777216.0f.
    return JavaEvaluator.makeValuePair ((FloatExpression) arg_1, 
    Syntax.make (
    (float) ((LongExpression) arg_2).longValue ()
    ) );
  }
  
}
