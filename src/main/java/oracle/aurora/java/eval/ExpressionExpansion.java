package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Expression;

/**
 * Value that keeps the expression unevaluated.
 */
class ExpressionExpansion extends ExpressionValue
{
  ExpressionExpansion ( Expression e )
  {
    super ( e );
  }

  /**
   * Only stores the expression; the listener is not consulted.
   */
  void
  evaluate ( JavaListener l )
  {
    // Expand the expression but do not evaluate it
    result = value;
  }
}
