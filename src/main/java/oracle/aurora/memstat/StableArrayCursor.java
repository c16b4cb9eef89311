/*
 * Iterates a shallow copy of the array, so later element stores do not affect the traversal.
 */
package oracle.aurora.memstat;

public class StableArrayCursor extends ArrayCursor {
    public StableArrayCursor(Object[] array) throws CloneNotSupportedException {
	super((Object[]) array.clone());
    }
}
