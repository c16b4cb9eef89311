/*
 * Carries the walker and the node through a method-combination drive. Each invoke runs one
 * ExecMethod on them and overwrites effectiveMethodCallResult, so the value read afterward comes
 * from the final rule invoked.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.EffectiveMethodCall;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class ExecEffectiveMethodCall extends EffectiveMethodCall
{
  EvalWalker w ;
  Syntax form ;
  Statement effectiveMethodCallResult;

  public void
  invoke ( DynamicMethod method )
  {
    effectiveMethodCallResult = ((ExecMethod)method) . run ( w , form );
  }

  ExecEffectiveMethodCall ( MethodCombination mc , EvalWalker w , Syntax s )
  {
    super ( mc );
    this . w = w ;
    this . form = s;
  }
}
