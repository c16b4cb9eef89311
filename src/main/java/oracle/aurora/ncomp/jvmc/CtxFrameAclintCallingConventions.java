/*
 * Supplies the argument lists of a calling convention whose calls carry a context, a stack frame
 * and an active clint value, in that order. Each getter computes its array once through a
 * protected compute method and hands back the kept array afterwards. Parameter names and types are
 * parallel three-entry arrays that must stay in the same order as the call arguments.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;

/**
 * A calling convention, which take a "context", "frame" and "clint"
 * arguments.
 */

class CtxFrameAclintCallingConventions extends CallingConventions {
    CtxFrameAclintCallingConventions(Translator translator) {
	super(translator);
    }

  /**
   * expressions for the jtc call macro
   */
  private Expression[] jtcCallRequiredArguments = null;
  /**
   * The first call fills the field; later calls return the same array, so writes into it are seen
   * by every later caller.
   */
  public Expression[] getJtcCallRequiredArguments() {
      if (jtcCallRequiredArguments == null)
	  jtcCallRequiredArguments = computeJtcCallRequiredArguments();
  
      return jtcCallRequiredArguments;
  }

  /**
   * Calls from this convention pass the previous stack frame in the middle position.
   */
  protected Expression[] computeJtcCallRequiredArguments() {
    return new Expression[] {RuntimeNames.contextArgumentExpression,
			     RuntimeNames.getPrevStackFrameExpression(),
			     RuntimeNames.getActiveClintVariableExpression()};
  }

  /**
   * Arguments of cache calls.
   */
  private Expression[] cacheCallRequiredArguments = null;
  public Expression[] getCacheCallRequiredArguments() {
      if (cacheCallRequiredArguments == null)
	  cacheCallRequiredArguments = computeCacheCallRequiredArguments();
  
      return cacheCallRequiredArguments;
  }

  /**
   * Like the call list, but the clint slot is the fixed actual_method_clint_cache variable.
   */
  protected Expression[] computeCacheCallRequiredArguments() {
    return new Expression[] {RuntimeNames.contextArgumentExpression,
			     RuntimeNames.getPrevStackFrameExpression(),
			     new IdentifierExpression(0,
						      Identifier.lookup("actual_method_clint_cache"))
    };
  }

  private Expression[] jtcToJtcCallRequiredArguments = null;
  public Expression[] getJtcToJtcCallRequiredArguments() {
      if (jtcToJtcCallRequiredArguments == null)
	  jtcToJtcCallRequiredArguments = computeJtcToJtcCallRequiredArguments();
  
      return jtcToJtcCallRequiredArguments;
  }

  /**
   * Unlike the plain call list, the frame slot holds a zero-argument JTC_THIS_FRAME_ADDR() call
   * instead of the previous stack frame.
   */
  protected Expression[] computeJtcToJtcCallRequiredArguments() {
    return new Expression[] {RuntimeNames.contextArgumentExpression,
  				 new MethodExpression(0, null,
						      Identifier.lookup("JTC_THIS_FRAME_ADDR"),
						      new ExpressionStack(0).toArray()),
			     RuntimeNames.getActiveClintVariableExpression()};
  }

  private Identifier[] methodRequiredArgumentNames = null;
  public Identifier[] getMethodRequiredArgumentNames() {
      if (methodRequiredArgumentNames == null)
	  methodRequiredArgumentNames = computeMethodRequiredArgumentNames();
  
      return methodRequiredArgumentNames;
  }

  protected Identifier[] computeMethodRequiredArgumentNames() {
    return new Identifier[] {RuntimeNames.contextVariableName,
			     RuntimeNames.getPrevStackFrameName(),
			     RuntimeNames.getActiveClintVariableName()};
  }

  private Type[] methodRequiredArgumentTypes = null;
  public Type[] getMethodRequiredArgumentTypes() {
      if (methodRequiredArgumentTypes == null)
	  methodRequiredArgumentTypes = computeMethodRequiredArgumentTypes();
  
      return methodRequiredArgumentTypes;
  }

  /**
   * Order must match computeMethodRequiredArgumentNames: context, frame, clint.
   */
  protected Type[] computeMethodRequiredArgumentTypes() {
    return new Type[] {RuntimeType.context,
		       RuntimeType.frame,
		       RuntimeType.clint};
  }
}
