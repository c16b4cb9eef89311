/*
 * Supplies the argument lists of a calling convention whose calls carry a context and an active
 * clint value. Each public getter builds its array once through a protected compute method, keeps
 * it in a field and returns that same array on every later call, so a subclass can change a list
 * by overriding the compute method. Method parameter names and types come in the same order,
 * context then clint.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;

/**
 * A calling convention, which take a "context" and "clint"
 * arguments.
 */

class CtxAclintCallingConventions extends CallingConventions {
    CtxAclintCallingConventions(Translator translator) {
	super(translator);
    }

  /**
   * expressions for the jtc call macro
   */
  private Expression[] jtcCallRequiredArguments = null;
  /**
   * The first call computes and keeps the array and later calls return the kept one, so a caller
   * that writes into it changes it for all later callers.
   */
  public Expression[] getJtcCallRequiredArguments() {
      if (jtcCallRequiredArguments == null)
	  jtcCallRequiredArguments = computeJtcCallRequiredArguments();
  
      return jtcCallRequiredArguments;
  }

  /**
   * Same two arguments as the jtc-to-jtc list: the context argument followed by the active clint
   * expression.
   */
  protected Expression[] computeJtcCallRequiredArguments() {
    return new Expression[] {RuntimeNames.contextArgumentExpression,
			     RuntimeNames.getActiveClintVariableExpression()};
  }

  private Expression[] jtcToJtcCallRequiredArguments = null;
  public Expression[] getJtcToJtcCallRequiredArguments() {
      if (jtcToJtcCallRequiredArguments == null)
	  jtcToJtcCallRequiredArguments = computeJtcToJtcCallRequiredArguments();
  
      return jtcToJtcCallRequiredArguments;
  }

  protected Expression[] computeJtcToJtcCallRequiredArguments() {
    return new Expression[] {RuntimeNames.contextArgumentExpression,
			     RuntimeNames.getActiveClintVariableExpression()};
  }

  private Expression[] cacheCallRequiredArguments = null;
  public Expression[] getCacheCallRequiredArguments() {
      if (cacheCallRequiredArguments == null)
	  cacheCallRequiredArguments = computeCacheCallRequiredArguments();
  
      return cacheCallRequiredArguments;
  }

  /**
   * Cache calls pass a fixed actual_method_clint_cache variable in place of the active clint.
   */
  protected Expression[] computeCacheCallRequiredArguments() {
    return new Expression[] {RuntimeNames.contextArgumentExpression,
					    new IdentifierExpression(0,
						Identifier.lookup("actual_method_clint_cache"))
    };
  }

  private Identifier[] methodRequiredArgumentNames = null;
  public Identifier[] getMethodRequiredArgumentNames() {
      if (methodRequiredArgumentNames == null)
	  methodRequiredArgumentNames = computeMethodRequiredArgumentNames();
  
      return methodRequiredArgumentNames;
  }

  protected Identifier[] computeMethodRequiredArgumentNames() {
    return new Identifier[] {RuntimeNames.contextVariableName,
			     RuntimeNames.getActiveClintVariableName()};
  }

  private Type[] methodRequiredArgumentTypes = null;
  public Type[] getMethodRequiredArgumentTypes() {
      if (methodRequiredArgumentTypes == null)
	  methodRequiredArgumentTypes = computeMethodRequiredArgumentTypes();
  
      return methodRequiredArgumentTypes;
  }

  protected Type[] computeMethodRequiredArgumentTypes() {
    return new Type[] {RuntimeType.context,
		       RuntimeType.clint};
  }
}
