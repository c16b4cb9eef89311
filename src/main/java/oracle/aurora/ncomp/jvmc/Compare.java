/*
 * Instruction built from a code, operand count and name, carrying an extra int value.
 */
package oracle.aurora.ncomp.jvmc;

class Compare extends Instruction {
    int value;
    Compare() {}
    Compare(int code, int nargs, String opname, int value) {
	super();
	opcode = new Opcode(code, opname, OpcodeSignature.make(nargs, "i"), 1);
	this.value = value;
    }
}
