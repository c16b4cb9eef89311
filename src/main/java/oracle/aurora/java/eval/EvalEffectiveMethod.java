/*
 * Runs the evaluation rules that a method combination has selected, by packing the walker and the
 * form into a call object and letting the combination drive it.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

class EvalEffectiveMethod extends EvalMethod {
  // ========================================================================
  //  Generic Function APIs
  // ========================================================================

  Expression run(EvalWalker walker, Syntax form)
  {
    // The object that drive returns is read as an EvalEffectiveMethodCall, and the answer is
    // whatever its invoke last stored.
    return
      ((EvalEffectiveMethodCall) mcomb.drive(
        new EvalEffectiveMethodCall(mcomb, walker, form)))
          .effectiveMethodCallResult;
  }

  // ========================================================================
  //  Instances of EffectiveMethod Subclasses
  // ========================================================================

  MethodCombination mcomb;
  EvalEffectiveMethod(MethodCombination mcomb)
  {
    this.mcomb = mcomb;
  }

  /**
   * Adds the method combination after the inherited attributes, separated by one space.
   */
  public void toString_Attributes(StringBuffer buffer)
  {
    super.toString_Attributes(buffer);
    buffer.append(' ');
    buffer.append(mcomb);
  }
}
