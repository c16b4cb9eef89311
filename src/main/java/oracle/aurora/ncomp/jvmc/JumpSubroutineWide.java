package oracle.aurora.ncomp.jvmc;

/**
 * jsr_w: a jsr with a signed 32-bit offset.
 */
class JumpSubroutineWide extends JumpSubroutine
{
    JumpSubroutineWide(int o, String pushType, String s)
    {
	super(o, 5, pushType, s);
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
