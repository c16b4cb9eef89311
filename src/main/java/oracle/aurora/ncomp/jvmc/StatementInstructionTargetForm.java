package oracle.aurora.ncomp.jvmc;

/**
 * A target form that is a statement and not an expression: the macro takes the place for its
 * result as its last argument instead of giving a value.
 */
public class StatementInstructionTargetForm extends InstructionTargetForm
{
  StatementInstructionTargetForm(String formName)
  {
    super(formName);
    isExpression(false);
    isStatement(true);
  }
  StatementInstructionTargetForm(String formName, int arity, String opName)
  {
    this(formName);
    setArity(arity);
    setOpName(opName);
  }
}
