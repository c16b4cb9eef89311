/*
 * Holds a parsed statement. Evaluating it runs the statement through the listener's statement
 * evaluation and stores the outcome in result.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Statement;

class 
StatementValue
  extends EvalValue
{

  Statement value;

  StatementValue(Statement value) {
      super();
      this.value = value;
  }

  void evaluate(JavaListener listener) {
      result = listener.evaluate(value);
  }

}
