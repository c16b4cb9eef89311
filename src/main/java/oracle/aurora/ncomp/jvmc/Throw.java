package oracle.aurora.ncomp.jvmc;

/**
 * athrow: the exception on top of the stack is thrown, JTC_ATHROW in the returning form of the
 * method's type (see CodeGenerator.inflateInstructionThrow).
 */
class Throw extends Instruction
{
    Throw()
    {
	opcode = new Opcode(191, "athrow", OpcodeSignature.make(1, ""), 1);
    }

    boolean hasImplicitFlow()
    {
	return false;
    }

    public void inflate(CodeGenerator codeGenerator)
    {
	codeGenerator.inflateInstructionThrow(inflateArguments(codeGenerator));
    }
}
