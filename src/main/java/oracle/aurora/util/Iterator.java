package oracle.aurora.util;

/**
 * A function applied in turn to each element of a collection.
 */

public interface Iterator {
    /**
     * Apply the function to one element.
     */
    public void eval(Object obj);
}
