/*
 * Field transformer that handles each non-null source field in two passes. A closure-definition
 * walker first resolves free variables, rewrites closure bodies and collects the locals that
 * closures assign. A second walker then receives that collection. init or setEnv must supply the
 * environment before run.
 */
package oracle.aurora.ncomp.lexical.closures;

import oracle.aurora.ncomp.jasper.FieldInspector;
import oracle.aurora.ncomp.jasper.FieldTransformer;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.javac.SourceField;

/**  finds closure definition source fields and then converts uses to container
 *   typed appropriately.
 */

public class ClosureNewTransformer implements FieldTransformer {

  private Environment env = null;

  public void setEnv(Environment env) {
    this.env = env;
  }

  public Environment getEnv() {
    return this.env;
  }

  public FieldInspector init(Environment env) {
    this.env = env;
    return this;
  }

  public void run(SourceField sf) {
    if (sf != null) {
      ClosureDefinitionScopeResolvingWalker closDefWalker = new ClosureDefinitionScopeResolvingWalker(getEnv(), sf);
      closDefWalker.inspect(sf);
      // This pass must come second, because it relies on sharedLvalues being complete.
      IndirectSharedLocalVariablesWalker findVars = new IndirectSharedLocalVariablesWalker(getEnv(), sf, closDefWalker.sharedLvalues);
      findVars.inspect(sf);
    }
  }

}
