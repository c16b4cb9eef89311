/*
 * Base for single-operand instructions emitted as an expression: operatorName is the opcode's
 * macro name, and init builds that opcode.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;

class UnaryAsExpression extends Instruction {
  protected Identifier operatorName(CodeGenerator cgen) {
    return opcode.getMacroName();
  }

  UnaryAsExpression() { }
  UnaryAsExpression(int index , int stackNet, String signature, String mnemonic) {
    super(index, 1, stackNet, signature, mnemonic);
  }

  void init (int index, int stackNet, String signature, String mnemonic,
             Identifier macroName, Type resultType) {

    String type;
    // A null resultType gives an empty type string.
    if (resultType == null) type = "";
    else type = resultType.typeString("", true, true);
    InstructionTargetForm targetForm =
           new ExpressionInstructionTargetForm(macroName);
    init (index, stackNet, signature, mnemonic, targetForm, type);
  }

  /**
   * Wraps stackNet and signature into an OpcodeSignature for the new opcode.
   */
  void init (int index, int stackNet, String signature, String mnemonic,
             InstructionTargetForm targetForm, String resultType) {
    opcode = new Opcode(index, mnemonic, OpcodeSignature.make(stackNet, signature), 1,
			targetForm, resultType);
  }
}
