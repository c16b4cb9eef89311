/*
 * Base for statement-execution rules: each subclass names its node types through setSpecializers,
 * and its run returns the resulting statement.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

abstract class ExecMethod extends DynamicMethod
{
  abstract Statement
  run( EvalWalker w , Syntax form );
}
