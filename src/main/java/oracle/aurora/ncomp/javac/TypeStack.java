/*
 * A growable array that only appends Type objects and can return its contents as an array of exact
 * length.
 */
package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.java.Type;

public class
TypeStack
{
    private Type[]		elementData;
    private int			elementCount;
    
    public				TypeStack( int intialCapacity )
    {
        // Capacity is at least 1 because grow() adds the current length, and adding 0 would leave
        // no room for the next store.
        elementData	= new Type[ intialCapacity>0 ? intialCapacity : 1 ];
    }
    
    public final int
    size(){
        return elementCount;
    }
    
    private void
    grow()
    {
        grow( elementData.length );
    }
    
    private void
    grow( int increment )
    {
        Type[] oldArray = elementData;
        elementData = new Type[ elementData.length + increment ];
        System.arraycopy( oldArray, 0, elementData, 0, elementCount );
    }
    
    public Type[]
    toArray()
    {
        // When full, returns the backing array itself, not a copy.
        if( elementData.length == elementCount ) return  elementData;
        Type[] array = new Type[ elementCount ];
        System.arraycopy( elementData, 0, array, 0, elementCount );
        return array;
    }
    
    public TypeStack
    push( Type item )
    {
        // Every item, null included, is stored as given; the capacity doubles when the array is
        // full.
        if( elementCount >= elementData.length ){
            grow();
        }
        elementData[elementCount++] = item;
        return this;
    }
    
    public TypeStack push( Type[] items )
    {
        if( items != null ){
            // Grows only by the shortfall: 3 items into capacity 4 with 2 used grows the array to
            // 5.
            int diff = items.length + elementCount - elementData.length;
            if( diff > 0 ){
                grow( diff );
            }
            System.arraycopy( items, 0, elementData, elementCount, items.length );
            elementCount += items.length;
        }
        return this;
    }
    
    public TypeStack
    push( int number )
    {
        // Appends number null entries.
        return push( new Type[ number ] );
    }
}
