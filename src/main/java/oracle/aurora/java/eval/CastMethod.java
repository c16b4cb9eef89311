/*
 * The perform signature shared by every cast rule, by the effective method that combines the rules
 * and by the call object that invokes them; Cast casts its dispatch results to this type before
 * calling.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.tree.Expression;

abstract class CastMethod extends DynamicMethod {
  // ========================================================================
  //  Generic Function APIs
  // ========================================================================

  abstract Expression perform(EvalWalker walker, Object typeClass, Expression value);
}
