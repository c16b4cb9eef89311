package oracle.aurora.util;

/**
 * Defines the order of the elements of an ordered collection.
 */

public interface Comparator {
    /**
     * Compare two elements.
     * @return a negative number, zero or a positive number as x is
     * less than, equal to or greater than y.
     */
    public int compare(Object x, Object y);
}
