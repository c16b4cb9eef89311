/*
 * Walks the callback registry's native slots by index. nextIndex(-1) gives the first index, and
 * each nextElement fetches the slot at the current index and then advances. An index of -1 marks
 * the end.
 */
package oracle.aurora.memoryManager;

import java.util.Enumeration;

class ThunkEnumeration implements Enumeration {

  private int currentIndex;

  private int nextIndex = EndOfCallRegistry.nextIndex(-1);

  /**
   * Creates a new instance of ThunkEnumeration
   */
  ThunkEnumeration() 
  {
      // Any value below -1 is treated the same as -1, meaning nothing to enumerate.
      if (nextIndex < -1)
	  nextIndex = -1;
      
      currentIndex = nextIndex;
  }
  
  public boolean hasMoreElements() 
  {
      if (nextIndex == -1)
	  return false;
      
      return true;
  }
  
  public Object nextElement() 
  {
      int nextNext = EndOfCallRegistry.nextIndex(nextIndex);
      Object elt = EndOfCallRegistry.getThunk(nextIndex);
      
      currentIndex = nextIndex;
      
      // Advances only when the next index is strictly larger, so a repeated or smaller index ends
      // the walk instead of looping.
      if (nextNext > nextIndex)
	  nextIndex = nextNext;
      else
	  nextIndex = -1;
      
      return elt;
  }
  
  public int getCurrentIndex()
  {
      return currentIndex;
  }
}
