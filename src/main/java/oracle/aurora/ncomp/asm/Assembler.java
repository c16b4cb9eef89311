package oracle.aurora.ncomp.asm;

import java.util.Vector;

/**
 * Collects the code the tree generates for a method: instructions (position, opcode and an
 * optional argument such as a constant, a label or a local variable number) and the labels placed
 * between them, in the order given.  It writes no class file.
 */

public
class Assembler {
    private Vector code = new Vector();

    public void add(int where, int opc, Object value) {
	code.addElement(new Object[] { new Integer(where), new Integer(opc), value });
    }

    public void add(int where, int opc) {
	add(where, opc, null);
    }

    /** Place a label at this point of the code. */
    public void add(Label l) {
	code.addElement(l);
    }

    /** What was added so far: Label objects, and {where, opcode, argument} arrays. */
    public Vector getCode() {
	return code;
    }
}
