/*
 * Base type for the two-operand unifiers, each naming its operand types through specializers.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.tree.Expression;

abstract class UnifyMethod extends DynamicMethod {
  /**
   * Each implementation receives the two operands and returns them as a converted pair.
   */
  abstract Expression[] run(EvalWalker dummy, Expression lhs, Expression rhs);
}
