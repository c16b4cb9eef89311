/*
 * Pairs a result with the index of the slot through which it holds a reference, forming one edge
 * of the referrer graph.
 */
package oracle.aurora.memstat;

/**
 * @see MemStatResult
 */
public class MemStatReferrer {
    /** The result object referring back to another result */
    public MemStatResult ref;
    /** Slot by which the reference is done */
    public int slotIdx;

    public MemStatReferrer(MemStatResult msr, int slotIdx) {
        this.ref = msr;
        this.slotIdx = slotIdx;
    }
}
