package oracle.aurora.ncomp.jvmc;

/**
 * ireturn, lreturn, freturn, dreturn and areturn: the value on top of the stack, which takes pop
 * slots, is returned through the return macro of its type (JTC_IRETURN ...).
 */
class ReturnValue extends Return
{
    ReturnValue(int o, int pop, String s)
    {
	opcode = new Opcode(o, s, OpcodeSignature.make(pop, ""), 1);
    }
}
