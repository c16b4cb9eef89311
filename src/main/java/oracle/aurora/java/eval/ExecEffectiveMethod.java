/*
 * Lets a method combination be called as a single ExecMethod: run wraps the walker and the node in
 * an ExecEffectiveMethodCall, lets the combination drive it, and returns the statement stored by
 * the last rule that was invoked.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class ExecEffectiveMethod extends ExecMethod
{
  MethodCombination mcomb;

  Statement
  run ( EvalWalker w , Syntax form )
  {

    EffectiveMethodCall emc = new ExecEffectiveMethodCall ( mcomb , w , form );
    ExecEffectiveMethodCall exec = (ExecEffectiveMethodCall) mcomb . drive ( emc );
    return exec . effectiveMethodCallResult ;
  }

  ExecEffectiveMethod ( MethodCombination mcomb )
  {
    this . mcomb = mcomb;
  }

  /**
   * Appends the combination after the inherited attributes in the debug text.
   */
  public void
  toString_Attributes ( StringBuffer s )
  {
    super . toString_Attributes ( s );
    s . append ( new StringBuffer ( " " ) . append ( mcomb ) . toString () );
  }
}
