package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;

/**
 * An arithmetic or bitwise operation on the two values on top of the stack, through the macro
 * of its target form. An expression form gives the result (temp = EOADD_EOSB4_EOSB4(a, b)); a
 * statement form, for the operations that can raise an exception, takes the context first and
 * the result's temp last (JVMC_DIV_EOSB4_EOSB4(ctx, a, b, temp)).
 */
class Binary extends Instruction {

  /**
   * pop is the number of stack slots the two operands take.
   */
  Binary(int op, int pop, String pushType, String name, InstructionTargetForm form) {
    super();
    opcode = new Opcode(op, name, OpcodeSignature.make(pop, pushType), 1,
                        form, form.getOpName());
  }

  protected ExpressionStack requiredOperands(CodeGenerator codeGen, int arity) {
    if (opcode.getTargetForm().isStatement())
      return requiredOperandsContextArg(arity + 2);
    return requiredOperandsEmpty(arity);
  }

  public void inflate(CodeGenerator codeGen) {
    int arity = arity();
    ExpressionStack operands = requiredOperands(codeGen, arity);
    collectTemps(arity, codeGen, operands);
    codeGen.inflateInstructionShift(opcode.getTargetForm(), operands,
                                    codeGen.makeArgument(lvalueName(codeGen)));
  }
}
