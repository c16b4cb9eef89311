package oracle.aurora.ncomp.dynamic.dispatch;

/**
 * An entry of a DiscriminatorTable bucket chain: the key, its hash code, the value, and the next
 * entry of the chain.
 */
class DiscriminatorTableEntry {
    int hash;
    Object key;
    Object value;
    DiscriminatorTableEntry next;

    /**
     * A copy of this entry and of the rest of its chain; keys and values are shared.
     */
    protected Object clone() {
	DiscriminatorTableEntry entry = new DiscriminatorTableEntry();
	entry.hash = hash;
	entry.key = key;
	entry.value = value;
	entry.next = (next != null) ? (DiscriminatorTableEntry)next.clone() : null;
	return entry;
    }
}
