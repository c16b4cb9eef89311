package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.java.Identifier;

/*
# Abstract:
#  To help build identifiers on the fly, you can add them to this
#  list an then extract the list as an array to build the identifier.
*/

public class IdentifierStack {


  private Identifier[] elementData;
  private int elementCount;

  public IdentifierStack(int initialCapacity) {		
    // A capacity of zero or less is raised to one, because grow() doubles the current length and
    // would never grow an empty array.
    elementData = new Identifier[initialCapacity > 0 ? initialCapacity : 1];
  }

    public final int size() {
      return elementCount;
    }

    /**
     * Doubles the capacity, for example 4 slots become 8.
     */
    private void grow() {
      grow(elementData.length);
    }

    private void grow(int incr) {
      Identifier[] dat = elementData;

      elementData = new Identifier[elementData.length + incr];

      System.arraycopy(dat, 0, elementData, 0, elementCount);
    }

    /**
     * When the array is exactly full the backing array itself is returned, not a copy, so later
     * pushes into this stack are not seen through it but writes into the returned array change the
     * stack.
     */
    public Identifier[] toArray() {
      if (elementData.length == elementCount) {
        return(elementData);
      } else {
        Identifier r[] = new Identifier[elementCount];
        System.arraycopy(elementData, 0, r, 0, elementCount);
        return r;
      }
    }
    
    public IdentifierStack push(Identifier id) {
       if (elementCount >= elementData.length)
	 grow();
    
       elementData[elementCount++] = id;
       return this;
     }

     public IdentifierStack push(Identifier ids[]) {
       int grow;

       if (ids != null) {

	 // Grows by exactly the shortfall; for 3 used of 4 slots and 5 new ids the array grows by 4 to
	 // 8. A null array pushes nothing.
	 if ((grow = ids.length + elementCount - elementData.length) > 0)
	   grow(grow);

	 System.arraycopy(ids, 0, elementData, elementCount, ids.length);
	 elementCount += ids.length;
       }

       return this;
     }

     /*
     # Pushes the given number of empty slots onto the stack.
     */

     public IdentifierStack push(int count) {
       // The slots hold null until they are written.
       return push(new Identifier[count]);
     }

}
