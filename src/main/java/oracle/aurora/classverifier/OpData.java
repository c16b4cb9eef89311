package oracle.aurora.classverifier;

/**
 * One instruction of a VerifierCode: its opcode, length and index operand
 * as they were when it was reached; at() reads its bytes as they are.
 */

public class OpData {

    /**
     * The length of each opcode up to jsr_w; 0 for those whose length
     * varies (tableswitch, lookupswitch, wide).
     */
    static final String lengths =
	"1111111111111111" + "23233" + "22222" +
	"1111111111111111111111111111" + "22222" +
	"1111111111111111111111111111" +
	"111111111111111111111111111111111111111111111" + "3" +
	"11111111111111111111" + "3333333333333333" + "2" + "00" +
	"111111" + "3333333" + "55" + "323113311043355";

    VerifierCode code;
    int pc;
    int opcode;
    int length;
    OpData next;

    OpData(VerifierCode code, int pc) {
	this.code = code;
	this.pc = pc;
	opcode = code.at(pc);
	length = opcode < lengths.length() ? lengths.charAt(opcode) - '0' : 1;
	if (opcode == 170 || opcode == 171) {
	    int base = (pc + 4) & ~3;	// the operands after the padding
	    if (opcode == 170)
		length = base + 12 + 4 * (word(base + 8) - word(base + 4) + 1) - pc;
	    else
		length = base + 8 + 8 * word(base + 4) - pc;
	} else if (opcode == 196)
	    length = code.at(pc + 1) == 132 ? 6 : 4;
    }

    int word(int at) {
	return (code.at(at) << 24) | (code.at(at + 1) << 16)
	    | (code.at(at + 2) << 8) | code.at(at + 3);
    }

    public int getOpcode() {
	return opcode;
    }

    /**
     * @return the next instruction, or null after the last
     */
    public OpData getNext() {
	if (next == null && pc + length < code.codeLength)
	    next = new OpData(code, pc + length);
	return next;
    }

    public int getLength() {
	return length;
    }

    /**
     * The byte at that offset in the instruction: 0 is the opcode.
     */
    public int at(int offset) {
	return code.at(pc + offset);
    }

    /**
     * The constant pool index or local variable number the instruction
     * names, else -1.
     */
    public int getIndex() {
	switch (opcode) {
	case 18: case 21: case 22: case 23: case 24: case 25:
	case 54: case 55: case 56: case 57: case 58: case 132: case 169:
	    return at(1);
	case 19: case 20: case 178: case 179: case 180: case 181: case 182:
	case 183: case 184: case 185: case 186: case 187: case 189: case 192:
	case 193: case 197:
	    return (at(1) << 8) | at(2);
	case 196:
	    return (at(2) << 8) | at(3);
	}
	return -1;
    }
}
