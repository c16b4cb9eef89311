/*
 * Unary instruction whose operands are extended with its lvalue through
 * Instruction.addLvalueToOperands, while lvalueName here yields null.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;

class Unary extends UnaryAsExpression { 
  protected String lvalueName(CodeGenerator cgen) {
    return null;
  }
  Unary() { }
  Unary(int index , int stackNet, String signature, String mnemonic) {
    super(index, stackNet, signature, mnemonic);
  }
  Unary(int index, int stackNet, String signature, String mnemonic,
        Identifier macroName, Type resultType) {
    // Builds the opcode with an expression target form around macroName and the result type.
    init(index, stackNet, signature, mnemonic, macroName, resultType);
  }

  protected void addOperands(CodeGenerator cgen, ExpressionStack operands) {
    Instruction.addLvalueToOperands(this, cgen, operands);
  }

}
