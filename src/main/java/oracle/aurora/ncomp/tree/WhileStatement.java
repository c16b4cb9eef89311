package oracle.aurora.ncomp.tree;

import java.util.Hashtable;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.asm.Label;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

public
class WhileStatement extends Statement {

  //------------------------------------------------------------------------

  /** The condition of the {@code while} loop statement. */
  protected Expression cond = null;

  /**
   * Sets the condition to use for a {@code while} statement. 
   *
   * @param cond the condition 
   */
  public void setCond(Expression cond)
    {
      this.cond = cond;
    }

  /**
   * Returns the condition for a {@code while} statement.
   *
   * @return the condition 
   */
  public Expression getCond()
    {
      return cond;
    }


  /** The (regular) body of the {@code while} loop statement. */
  protected Statement body = null;

  /**
   * Sets the body to use for this {@code while} statement. 
   *
   * @param body the body
   */
  public void setBody(Statement body)
    {
      this.body = body;
    }

  /**
   * Gets the body for this {@code while} statement. 
   *
   * @return the body
   */
  public Statement getBody()
    {
      return body;
    }

  //------------------------------------------------------------------------

  public WhileStatement (int where, Expression cond, Statement body) {
    // 93: while statement operator code
    super (93, where);
    this.cond = cond;
    this.body = body;
  }

  //------------------------------------------------------------------------

  // Check a statement
  long check(Environment env, Context ctx, long vsInitialized, Hashtable exp) {
    // Make a new context.  The break condition comes from the condition.
    CheckContext newctx = new CheckContext(ctx, this);
    ConditionVars vars = cond.checkCondition(env, newctx,
                                             reach(env, vsInitialized), exp);    
    cond = convert(env, newctx, Type.tBoolean, cond);
    body.check(env, newctx, vars.vsTrue, exp);
    // Final state comes from false of condition and break condition
    return ctx.removeAdditionalVars(newctx.vsBreak & vars.vsFalse);

  }

  //------------------------------------------------------------------------

  // Inlining
  public Statement inline(Environment env, Context ctx) {
    Context newctx = new Context(ctx, this);
    cond = cond.inlineValue(env, newctx);
    if (body != null)
      body = body.inline(env, newctx);
    return this;
  }

  // Try to guess how desirable inlining this would be
  public int costInline(int thresh) {
    // Score 1 for the while - condition bool and body costs
    return 1 + cond.costInline(thresh) +
      (body != null ?  body.costInline(thresh) : 0);
  }

  // Copy for inlining 
  public Statement copyInline(Context ctx, boolean valNeeded) {
    WhileStatement stm = (WhileStatement)clone();
    stm.cond = cond.copyInline(ctx);
    if (body != null)
      stm.body = body.copyInline(ctx, valNeeded);
    return stm;
  }

  //------------------------------------------------------------------------

  public void code(Environment env, Context ctx, Assembler asm) {
    CodeContext  newctx  = new CodeContext(ctx, this);
    // ctx.contLabel is at the condition.  Starts with a jump there (167: goto).
    asm.add(where, 167, newctx.contLabel);
    Label here = new Label();
    // top of the loop body, target of the condition branch
    asm.add(here);
    if (body != null)
      body.code(env, newctx, asm);
    // cont label
    asm.add(newctx.contLabel);
    cond.codeBranch(env, newctx, asm, here, true);
    // end is just after the condition
    asm.add(newctx.breakLabel);
  }

  //------------------------------------------------------------------------

  // print
  public void print (SourcePrintStream out) {
    super.print (out);
    Expression.print (out, cond, "while (", ")");
    if (body != null) {
      out.print (" ");
      body.print (out);
    } else {
      out.print (";");
    }
  }

  // print, unconditionally
  public void printStatistics (SourcePrintStream out) {
    cond.printStatistics (out);
    if (body != null)
      body.printStatistics (out);
  }

  //------------------------------------------------------------------------

  // Build a constructor call (zero, syntax of cond, syntax of body)
  public Expression constructor() {
    return super.constructor (makeConstructorCall (IntExpression.zero,
						   Syntax.make(cond),
						   Syntax.make(body)));
  }

  //------------------------------------------------------------------------
  // traverse
  public void traverse (SyntaxWalker w) {
    super.traverse (w);
    cond = w.follow (cond);
    body = w.follow (body);
  }

  //------------------------------------------------------------------------
  // traverseInstance
  //
  public Syntax traverseInstance (SyntaxWalker w) {
    Syntax p = w.instanceToTraverse (this);
    p.traverse (w);
    return p;
  }
}
