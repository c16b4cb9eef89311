/*
 * Runs the cast rules that a method combination has selected, by packing the arguments into a call
 * object and letting the combination drive it.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;

class CastEffectiveMethod extends CastMethod {
  // ========================================================================
  //  Generic Function APIs
  // ========================================================================

  Expression perform(EvalWalker walker, Object typeClass, Expression value)
  {
    // The object that drive returns is read as a CastEffectiveMethodCall, and the answer is
    // whatever its invoke last stored in the result field.
    return
      ((CastEffectiveMethodCall) mcomb.drive(
        new CastEffectiveMethodCall(mcomb, walker, typeClass, value)))
          .effectiveMethodCallResult;
  }

  // ========================================================================
  //  Instances of EffectiveMethod Subclasses
  // ========================================================================

  MethodCombination mcomb;
  CastEffectiveMethod(MethodCombination mcomb)
  {
    this.mcomb = mcomb;
  }

  public void toString_Attributes(StringBuffer buffer)
  {
    super.toString_Attributes(buffer);
    buffer.append(' ');
    buffer.append(mcomb);
  }
}
