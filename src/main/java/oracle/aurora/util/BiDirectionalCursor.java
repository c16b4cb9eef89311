package oracle.aurora.util;

/**
 * A cursor that can also move backwards.
 */

public interface BiDirectionalCursor extends Cursor {
    /**
     * Move back to the previous element.
     * @return true if the cursor is now on an element.
     */
    public boolean previous();
}
