/*
 * A growable array that only appends Syntax objects and can return its contents as an array of
 * exact length.
 */
package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.tree.Syntax;

public class
SyntaxStack
{
    private Syntax[]		elementData;
    private int			elementCount;
    
    public				SyntaxStack( int intialCapacity )
    {
        // Capacity is at least 1 because grow() adds the current length, and adding 0 would leave
        // no room for the next store.
        elementData	= new Syntax[ intialCapacity>0 ? intialCapacity : 1 ];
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
    grow( int minimumIncrement)
    {
        Syntax[] oldArray = elementData;
        elementData = new Syntax[ elementData.length + minimumIncrement ];
        System.arraycopy( oldArray, 0, elementData, 0, elementCount );
    }
    
    public Syntax[]
    toArray()
    {
        // When full, returns the backing array itself, not a copy.
        if( elementData.length == elementCount ) return  elementData;
        Syntax[] array = new Syntax[ elementCount ];
        System.arraycopy( elementData, 0, array, 0, elementCount );
        return array;
    }
    
    public SyntaxStack push( Syntax stmt )
    {
        // Every item, null included, is stored as given; the capacity doubles when the array is
        // full.
        if( elementCount >= elementData.length ){
            grow();
        }
        elementData[elementCount++] = stmt;
        return this;
    }
    
    public SyntaxStack push( Syntax[] items )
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
    
    public SyntaxStack
    push( int number )
    {
        // Appends number null entries.
        return push( new Syntax[ number ] );
    }
    
}
