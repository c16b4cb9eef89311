/*
 * Registers one instance of each unifier class with Unify, covering the general Expression pair,
 * string pairs and mixed numeric pairs.
 */
package oracle.aurora.java.eval;

class UnifyMethods {
  
  /**
   * Adds fifteen unifiers in a fixed order: the general pair first, then the string combinations,
   * then the numeric pairs grouped by the wider type with both operand orders, and finally int
   * with int.
   */
  static void init () {
    Unify.add (new UnifyEvalWalkerExpressionExpression ());
    Unify.add (new UnifyEvalWalkerStringExpressionExpression ());
    Unify.add (new UnifyEvalWalkerStringExpressionCharExpression ());
    Unify.add (new UnifyEvalWalkerStringExpressionStringExpression ());
    Unify.add (new UnifyEvalWalkerFloatExpressionIntegerExpression ());
    Unify.add (new UnifyEvalWalkerIntegerExpressionFloatExpression ());
    Unify.add (new UnifyEvalWalkerFloatExpressionLongExpression ());
    Unify.add (new UnifyEvalWalkerLongExpressionFloatExpression ());
    Unify.add (new UnifyEvalWalkerDoubleExpressionIntegerExpression ());
    Unify.add (new UnifyEvalWalkerIntegerExpressionDoubleExpression ());
    Unify.add (new UnifyEvalWalkerDoubleExpressionLongExpression ());
    Unify.add (new UnifyEvalWalkerLongExpressionDoubleExpression ());
    Unify.add (new UnifyEvalWalkerLongExpressionIntegerExpression ());
    Unify.add (new UnifyEvalWalkerIntegerExpressionLongExpression ());
    Unify.add (new UnifyEvalWalkerIntegerExpressionIntegerExpression ());

 
  }
}
