/*
 * A growable array that only appends Statement objects and can return its contents as an array of
 * exact length; a splicer statement is stored as the statements it contains.
 */
package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Statement;

public class
StatementStack
{
    private Statement[]		elementData;
    private int			elementCount;
    
    public				StatementStack( int intialCapacity )
    {
        // Capacity is at least 1 because grow() adds the current length; starting from 0 it would
        // add nothing, and the next store would overflow.
        elementData	= new Statement[ intialCapacity>0 ? intialCapacity : 1 ];
    }
    
    public final int
    size(){
        return elementCount;
    }
    
    private void
    grow()
    {
        // Doubles the capacity, for example from 4 to 8.
        grow( elementData.length );
    }
    
    private void
    grow( int minimumIncrement)
    {
        Statement[] oldArray = elementData;
        // Grows by exactly the amount asked for; the array push passes only the shortfall.
        elementData = new Statement[ elementData.length + minimumIncrement ];
        System.arraycopy( oldArray, 0, elementData, 0, elementCount );
    }
    
    public Statement[]
    toArray()
    {
        // When the stack is full the backing array itself is returned, not a copy; any later push
        // grows into a new array first.
        if( elementData.length == elementCount ) return  elementData;
        Statement[] array = new Statement[ elementCount ];
        System.arraycopy( elementData, 0, array, 0, elementCount );
        return array;
    }
    
    // splicer statements are expanded into their contained statements
    public StatementStack push( Statement stmt )
    {
        if( stmt == null ){
            return this;
        }
        if( stmt.isSplicer() ){
            // The splicer's children go in its place through the array push, which copies them as
            // they are, without a null check or further expansion.
            push( ((CompoundStatement)stmt).getStatements() );
        }
        else {
            if( elementCount >= elementData.length ){
                grow();
            }
            elementData[elementCount++] = stmt;
        }
        return this;
    }
    
    public StatementStack push( Statement[] items )
    {
        if( items != null ){
            // diff is the shortfall: pushing 3 items with 2 used out of capacity 4 gives 1, so the
            // array grows to 5.
            int diff = items.length + elementCount - elementData.length;
            if( diff > 0 ){
                grow( diff );
            }
            System.arraycopy( items, 0, elementData, elementCount, items.length );
            elementCount += items.length;
        }
        return this;
    }
    
    public StatementStack
    push( int number )
    {
        // Appends number null entries.
        return push( new Statement[ number ] );
    }
}
