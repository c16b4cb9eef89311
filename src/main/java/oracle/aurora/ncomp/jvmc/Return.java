package oracle.aurora.ncomp.jvmc;

/**
 * return from a void method: the frame is left (see CodeGenerator.inflateInstructionReturn) and
 * JTC_RETURN called.
 */
class Return extends Instruction
{
    Return()
    {
    }

    Return(int o)
    {
	opcode = new Opcode(o, "return", OpcodeSignature.make(0, ""), 1);
    }

    boolean hasImplicitFlow()
    {
	return false;
    }

    public void inflate(CodeGenerator codeGenerator)
    {
	codeGenerator.inflateInstructionReturn(operatorName(codeGenerator),
					       inflateArguments(codeGenerator));
    }
}
