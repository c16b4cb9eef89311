package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * The 'instanceof' instruction (opcode 193).
 */

class InstanceOf extends ClassMethod
{
  protected String lvalueName(CodeGenerator cg) { return null; }

  InstanceOf()
  {
    super (193, 1, "i", "instanceof");
  }

  protected void addOperands
      (CodeGenerator cg, ExpressionStack args)
  {
      super.addOperands (cg, args);
    // the class check uses a slot of the class's inline cache
      args.push (Syntax.make (cg.getFlow().getMethod().getTranslatedClass().getInlineCache().allocateClassIC()));

    // The result name is pushed last and comes after the cache offset.
    args.push(cg.makeArgument(Instruction.lvalueName(this, cg)));
  }
}
