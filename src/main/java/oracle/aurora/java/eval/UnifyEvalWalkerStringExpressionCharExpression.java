/*
 * Pairs a string operand with a char operand by turning the char into a one-character string, so
 * both sides of the returned pair are string expressions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.CharExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;

class UnifyEvalWalkerStringExpressionCharExpression extends UnifyMethod {
  
  public UnifyEvalWalkerStringExpressionCharExpression () {
    setSpecializers (new String [] {
      "oracle.aurora.ncomp.tree.StringExpression", 
      "oracle.aurora.ncomp.tree.CharExpression"
    }
    );
  }
  
  Expression [] run (EvalWalker dummy, Expression arg_1, Expression arg_2) 
  {
    StringExpression lhs = (StringExpression) arg_1;    
    CharExpression rhs = (CharExpression) arg_2;
    // The char is placed in a one-element array so that the String constructor yields exactly that
    // one character; for example 'x' becomes "x".
    char [] chars = new char [1];
    chars [0] = rhs.charValue ();
    return JavaEvaluator.makeValuePair (
    lhs,
    Syntax.make (new String (chars))
    );
  }
  
}
