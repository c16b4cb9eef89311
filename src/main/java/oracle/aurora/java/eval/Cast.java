/*
 * Converts a constant value to another type, choosing the code from the runtime classes of two
 * arguments: a type designator and a value. One private instance holds the registered CastMethod
 * rules and a double-dispatch discriminator. perform asks the discriminator first, and on a miss
 * it computes an effective method from the argument pair. Effective methods are
 * CastEffectiveMethod objects, which run the rules that a JavaMethodCombination selects.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DoubleDispatchDiscriminator;
import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.GenericFunction;
import oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.tree.Expression;

class Cast extends GenericFunction {

  // ========================================================================
  //  Custom ARGUMENTS
  // ========================================================================

  static Expression perform(EvalWalker walker, Object typeClass, Expression value
)
  {
    // A null here means the discriminator gave no method for this pair of arguments, so one is
    // computed from both arguments before perform runs.
    Object em = self.discriminator.get(typeClass, value);
    if (em == null)
    {
      em = self.computeEffectiveMethod(new Object[] {typeClass, value});
    }
    return ((CastMethod) em).perform(walker, typeClass, value
);
  }

  // ========================================================================
  //  Custom METHODS
  // ========================================================================

  static boolean add(DynamicMethod m)
  {
    self.addMethod(m);
    return true;
  }

  // -------------------------------------------------- Parse-Time Definitions

  static String dynamicSignature = "nvv";
  public static String methodCombination = "JavaMethodCombination";

  private static Cast self = new Cast();

  private Cast()
  {
    discriminator = new DoubleDispatchDiscriminator();
  }

  // ------------------------------------------------------------------------

  public MethodCombination computeMethodCombination(DynamicMethod[] methods)
  {
    return new JavaMethodCombination(methods);
  }

  public DynamicMethod computeEffectiveMethod(MethodCombination mcomb)
  {
    return mcomb.computeEffectiveMethod(new CastEffectiveMethod(mcomb));
  }

}
