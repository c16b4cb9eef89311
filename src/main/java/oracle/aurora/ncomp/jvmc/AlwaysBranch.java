package oracle.aurora.ncomp.jvmc;

//-----------------------------------------------------------------------------
//    
//    Parsed byte code goto
//    
//-----------------------------------------------------------------------------
class AlwaysBranch extends Branch
{
    AlwaysBranch()
    {
	// goto: the opcode plus a signed 16-bit offset.
	opcode = new Opcode(167, "goto", OpcodeSignature.make(0, ""), 3);
    }

    // control goes to the target only
    boolean hasImplicitFlow()
    {
	return false;
    }

    /**
     * The jump subroutine whose subroutine this branch calls; none for a plain goto.
     */
    JumpSubroutine getJumpHandler()
    {
	return null;
    }

    public void inflate(CodeGenerator codeGenerator)
    {
	codeGenerator.push(codeGenerator.makeGoto(where.makeLabelName(), where.getPC()));
    }
}
