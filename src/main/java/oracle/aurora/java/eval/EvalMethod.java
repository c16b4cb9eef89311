/*
 * Base for expression-evaluation rules: each subclass names its node types through
 * setSpecializers, and its run returns the folded expression.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

abstract class EvalMethod extends DynamicMethod
{
  abstract Expression
  run( EvalWalker w , Syntax form );
}
