/*
 * A mutable record of how an instruction maps to a C form: a macro identifier, an arity, an
 * operator name, and whether the form serves as a statement or an expression.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

public class InstructionTargetForm
{
  private Identifier macroName = null;
  public void setMacroName(Identifier macroName) {
    this.macroName = macroName;
  }
  public Identifier getMacroName() {
    return macroName;
  }

  private int arity = 0;
  public void setArity(int arity) {
    this.arity = arity;
  }
  public int getArity() {
    return arity;
  }

  private String opName = null;
  public void setOpName(String opName) {
    this.opName = opName;
  }
  public String getOpName() {
    return opName;
  }

  /**
   * By default a new form is an expression and not a statement; the boolean setters share their
   * getters' names and differ only by the argument.
   */
  private boolean isStatement = false;
  public boolean isStatement() {
    return isStatement;
  }
  public void isStatement(boolean isStatement) {
    this.isStatement = isStatement;
  }

  private boolean isExpression = true;
  public boolean isExpression() {
    return isExpression;
  }
  public void isExpression(boolean isExpression) {
    this.isExpression = isExpression;
  }

 
  public InstructionTargetForm(Identifier macroName) {
    this.setMacroName(macroName);
  };

  /**
   * Looks the string up with Identifier.lookup and delegates to the Identifier constructor.
   */
  public InstructionTargetForm(String macroName) {
    this(Identifier.lookup(macroName));
  };
}
