/*
 * Evaluates a syntax form, choosing the code from the runtime class of the form alone. One private
 * instance holds the registered EvalMethod rules and a single-dispatch discriminator. run asks the
 * discriminator first, and on a miss it computes an effective method from the form. Effective
 * methods are EvalEffectiveMethod objects, which run the rules a JavaMethodCombination selects;
 * some rules, such as the binary-expression one, pass the same walker on to other generic
 * functions.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.GenericFunction;
import oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.SingleDispatchDiscriminator;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

class Eval extends GenericFunction {

  // ========================================================================
  //  Custom ARGUMENTS
  // ========================================================================

  static Expression run(EvalWalker walker, Syntax form)
  {
    // A null means no effective method is known for this form's class, so one is computed from a
    // one-element argument array.
    Object em = self.discriminator.get(form);
    if (em == null)
    {
      em = self.computeEffectiveMethod(new Object[] {form});
    }
    return ((EvalMethod) em).run(walker, form);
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

  static String dynamicSignature = "nv";
  public static String methodCombination = "JavaMethodCombination";

  private static Eval self = new Eval();

  private Eval()
  {
    discriminator = new SingleDispatchDiscriminator();
  }

  // ------------------------------------------------------------------------

  public MethodCombination computeMethodCombination(DynamicMethod[] methods)
  {
    return new JavaMethodCombination(methods);
  }

  public DynamicMethod computeEffectiveMethod(MethodCombination mcomb)
  {
    return mcomb.computeEffectiveMethod(new EvalEffectiveMethod(mcomb));
  }

}
