package oracle.aurora.ncomp.asm;

/**
 * A point in the code, the target of branches; it is placed by Assembler.add(Label).
 */

public
class Label {
}
