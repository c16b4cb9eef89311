package oracle.aurora.util;

/**
 * A cursor enumerates the elements of a collection.
 * <p>A new or reset cursor is positioned before the first element:
 * <pre>
 *   while (curs.next())
 *     use(curs.get());
 * </pre>
 */

public interface Cursor {
    /**
     * Advance to the next element.
     * @return true if the cursor is now on an element.
     */
    public boolean next();

    /**
     * Return the element the cursor is on.
     */
    public Object get();

    /**
     * Position the cursor before the first element again.
     */
    public void reset();

    /**
     * Return the index of the current element, from zero.
     */
    public int getIndex();
}
