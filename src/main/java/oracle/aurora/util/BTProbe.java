package oracle.aurora.util;

/**
 * The result of a BTree probe.
 * @see BTreeNode#probe
 */

class BTProbe {

/** the terminal node of the probe */
protected BTreeNode node;
/** the probe index in node */
protected int index;

/**
 * the comparison result of the probe
 * @see BTreeNode#probe
 */
protected int comparison;

}
