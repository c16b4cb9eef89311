/*
 * Negation instruction whose operand handling depends on the target form: with an expression form
 * it supplies an lvalue name and adds no operand, and otherwise it adds the lvalue as an operand
 * instead.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;

class UnaryNegation extends Unary {
  protected ExpressionStack requiredOperands(CodeGenerator cgen, int pc) {
    // Operands are gathered through requiredOperandsContextArg for this PC.
    return requiredOperandsContextArg(pc);
  }
  protected String lvalueName(CodeGenerator cgen) {
    if (opcode.getTargetForm().isExpression())
      return Instruction.lvalueName(this, cgen);
    return null;
  }
  UnaryNegation(int index , int stackNet, String signature, String mnemonic,
                Identifier macroName) {
    init(index, stackNet, signature, mnemonic, new ExpressionInstructionTargetForm(macroName), Constants.opNames[36]);
  }

  protected void addOperands(CodeGenerator cgen, ExpressionStack operands) {
    if (!opcode.getTargetForm().isExpression())
      Instruction.addLvalueToOperands(this, cgen, operands);
  }
}
