/*
 * Registers seven expression-evaluation rules with the Eval generic function; EvalWalker's static
 * initializer calls init when that class is initialized, before any walker dispatches.
 */
package oracle.aurora.java.eval;

class EvalMethods
{
  static void
  init () {
    Eval.add ( new EvalEvalWalkerExpression () );
    Eval.add ( new EvalEvalWalkerConditionalExpression () );
    Eval.add ( new EvalEvalWalkerFieldExpression () );
    Eval.add ( new EvalEvalWalkerMethodExpression () );
    Eval.add ( new EvalEvalWalkerNewInstanceExpression () );
    Eval.add ( new EvalEvalWalkerBinaryExpression () );
    Eval.add ( new EvalEvalWalkerCastExpression () );

  }
}
