package oracle.aurora.vm;

/**
 * Tables over the byte code opcodes, indexed by opcode.
 */

public interface ByteCodes {

    /**
     * True for the opcodes that invoke a method: invokevirtual,
     * invokespecial, invokestatic and invokeinterface.
     */
    public static final boolean[] opcInvokes = Tables.invokes();

    static class Tables {
	static boolean[] invokes() {
	    boolean[] invokes = new boolean[256];
	    for (int opcode = 182; opcode <= 185; opcode++) {
		invokes[opcode] = true;
	    }
	    return invokes;
	}
    }

}
