/*
 * Enumerates either the keys or the values of a WeakHashtable by native slot index, chosen once by
 * the constructor flag, stepping the same way ThunkEnumeration steps through the callback
 * registry.
 */
package oracle.aurora.memoryManager.weak;

import java.util.Enumeration;

class WeakHashtableEnumeration implements Enumeration {

  private int nextIndex;

  private final boolean enumerateKeys;

  private final WeakHashtable table;

  /** 
   * Creates a new instance of WeakHashtableEnumeration
   */
  WeakHashtableEnumeration(WeakHashtable tbl, boolean key) 
  {
    enumerateKeys = key;
    table = tbl;
    // A first index of -1 means the table has no entries; any value below -1 is clamped to -1 and
    // treated the same way.
    nextIndex = table.nextIndex(-1);
    
    if (nextIndex < -1)
      nextIndex = -1;
  }
  
  public boolean hasMoreElements() 
  {
    if (nextIndex == -1)
      return false;
    
    return true;
  }
  
  public Object nextElement() 
  {
    int nextNext = table.nextIndex(nextIndex);
    Object elt;

    if (enumerateKeys)
      elt = table.indexKey(nextIndex);
    else
      elt = table.indexValue(nextIndex);

    // Only a strictly larger next index continues, so -1 or a repeated index ends the walk after
    // the element just fetched.
    if (nextNext > nextIndex)
      nextIndex = nextNext;
    else
      nextIndex = -1;
    
    return elt;
  }
}
