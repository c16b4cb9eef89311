package oracle.aurora.ncomp.asm;

/**
 * One catch clause of a try block.
 */

public final
class CatchData {

    CatchData(Object type) {
    }
}
