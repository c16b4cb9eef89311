package oracle.aurora.ncomp.asm;

/**
 * One catch clause of a try block: the type it catches.
 */

public final
class CatchData {
    Object type;

    CatchData(Object type) {
	this.type = type;
    }
}
