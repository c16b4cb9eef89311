/*
 * Evaluation sets the result to an ObjectExpression wrapping the listener that evaluates it.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.ObjectExpression;

class 
ReifiedListener
  extends EvalValue
{

  void evaluate(JavaListener listener) {
      result = new ObjectExpression(0, null, listener);
  }

}
