package oracle.aurora.ncomp.asm;

/**
 * Takes the code the tree generates for a method: instructions (position, opcode and an
 * optional argument such as a constant, a label or a local variable number) and the labels placed
 * between them.  It keeps none of it and writes no class file.
 */

public
class Assembler {

    public void add(int where, int opc, Object value) {
    }

    public void add(int where, int opc) {
    }

    /** Place a label at this point of the code. */
    public void add(Label l) {
    }
}
