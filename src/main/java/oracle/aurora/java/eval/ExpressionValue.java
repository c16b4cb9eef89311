/*
 * Wraps an unevaluated expression; evaluate stores the listener's result in result for printing.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;

class ExpressionValue extends EvalValue
{
  Expression value;

  ExpressionValue ( Expression v )
  {
    value = v;
  }

  void
  evaluate ( JavaListener l )
  {
     result = l.evaluate ( value );
  }
}
