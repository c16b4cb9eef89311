/*
 * Steps through an array as a Cursor: next advances an index that starts before the first slot,
 * and get returns the current element.
 */
package oracle.aurora.memstat;

import java.util.NoSuchElementException;

import oracle.aurora.util.Cursor;

/**
 * Cursor that wraps an array of objects.
 */
public class ArrayCursor implements Cursor {
  protected Object[] array;
  protected int idx;

  public ArrayCursor(Object[] array) {
    this.array = array;
    // Minus one means no current element, so next must succeed before get.
    idx = -1;
  }

  public boolean next() {
    if (idx+1 >= array.length)
      return false;
    else {
      idx ++;
      return true;
    }
  }

  public Object get() {
    if (idx >= 0 && idx < array.length)
      return array[idx];
    else
      throw new NoSuchElementException();
  }

  public void reset() {
    idx = -1;
  }

  public int getIndex() {
    return idx;
  }
}
