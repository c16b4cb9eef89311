/*
 * Instruction target forms that are always marked as expressions and never as statements,
 * optionally with an arity and operator name.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

public class ExpressionInstructionTargetForm extends InstructionTargetForm
{
  ExpressionInstructionTargetForm(Identifier formName) 
  {
    super(formName);
    isExpression(true);
    isStatement(false);
  }
  ExpressionInstructionTargetForm(String formName) 
  {
    super(formName);
    isExpression(true);
    isStatement(false);
  }
  ExpressionInstructionTargetForm(String formName, int arity, String opName) 
  {
    // Delegates to the one-argument constructor first, so the expression flags are set before
    // arity and operator name.
    this(formName);
    setArity(arity);
    setOpName(opName);
  }
  ExpressionInstructionTargetForm(Identifier formName, int arity, String opName) 
  {
    this(formName);
    setArity(arity);
    setOpName(opName);
  }
}
