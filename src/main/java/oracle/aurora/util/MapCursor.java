package oracle.aurora.util;

/**
 * This class implements a cursor that is based on another cursor.
 * This class is used to organize a hierarchy of cursors where each
 * cursor can provide a filter on the values returned by another cursor.
 * Filtering is done by overriding the select() method so that specific
 * values can be selected for from the cursor.  The base MapCursor class
 * returns all values from the underlying cursor.  You may also
 * override the transform() method to apply a function to each value
 * returned from the cursor.
 */
public abstract class MapCursor implements oracle.aurora.util.Cursor {
  /**
   * A wrapping cursor; the index counts advances on this cursor, not positions in the far cursor.
   */
  private Cursor far;		// The underlying cursor
  private int    index;		// Current index

  /**
   * Creates a new cursor based on an existing cursor.  This new
   * cursor should be configured such that only motion operations such
   * as next() or reset() are permitted, not destructive operations
   * such as insertions or deletions.
   *
   * @param far An existing cursor
   */
  public MapCursor(Cursor far) {
    this.far    = far;
    this.index  = -1;
  }

  /**
   * Moves this cursor forward to the next value of the far cursor
   * for which select() succeeds.
   *
   * @return True if the value is an element, false otherwise
   * @see select
   */
  public boolean
  next() {
    boolean d;
    
    // Skips far values until one passes select() or the far cursor runs out.
    for (d = far.next(); d && !select(far.get()); d = far.next())
      ;

    // The index advances even when next() returns false, so after the end it is one past the last
    // element.
    this.index++;

    return d;
  }

  /**
   * Returns the value of the cursor after applying the tranformation
   * function.
   *
   * @return The value that resides at this location.
   */
  public Object
  get() {
    // transform is applied on every get(), so it runs again each time get() is called.
    return transform(far.get());
  }

  /**
   * Moves this cursor to the beginning of the data structure over which it
   * ranges.
   */
  public void
  reset() {
    far.reset();
    index = -1;
  }

  /**
   * Returns the 0-based index of the cursor within the data
   * structure.
   *
   * @return The index
   */
  public int
  getIndex() {
    return index;
  }
  
  /**
   * Test to see if the current selected element of the underlying
   * cursor is a member of the surrogate cursor.  subclasses are
   * expected to override this method in order to specialize the
   * filter function. The default selection function always return
   * true.
   * 
   * @param object  The current element pointed to by the underlying cursor
   * @return true if the object should be passed through, false otherwise
   */
  public boolean select(Object object) {
    return true;
  }

  /**
   * Maps a function to the object element of this cursor.  Subclasses
   * are expected to override this method in order to specialize the
   * transform function.  The default transformation returns the
   * object with no transformation.
   *
   * @return the transformed object
   */
  public Object transform(Object object) {
    return object;
  }
  
  Cursor getFar() {
    return far;
  }
}
