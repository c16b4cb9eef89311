package oracle.aurora.ncomp.jvmc;

/**
 * goto_w: a goto with a signed 32-bit offset.
 */
class AlwaysBranchWide extends AlwaysBranch
{
    AlwaysBranchWide(int o, String pushType, String s)
    {
	opcode = new Opcode(o, s, OpcodeSignature.make(0, pushType), 5);
    }

    // the target is kept as a raw offset until the real
    // instruction is bound in walk()
    Instruction extract(ByteCode code)
    {
	setPC(code.getPc());
	code.advance(1);
	where = new JumpTarget(code.sb4());
	return this;
    }
}
