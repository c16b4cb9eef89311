/*
 * Serializes objects like ObjectOutputStream, but after each class descriptor it writes one extra
 * int: the owner number of the schema holding that class, or -1 when there is none. annotateClass
 * is the serialization hook for this extra data, so the reading stream's resolveClass must consume
 * the int. getComponentType lets array classes report the schema of their innermost element type.
 */
package oracle.aurora.rdbms;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DbmsObjectOutputStream extends ObjectOutputStream
{
   public DbmsObjectOutputStream(OutputStream out) throws IOException
   {
       super(out);
   }

   /**
    * Writes the owner number of the class's schema as an int, or -1 for
    * primitive types and classes without a handle.
    */
  protected void annotateClass(Class clazz) throws IOException
    {
        Class component;
        
        // For arrays, the owner of the innermost element class is written; for example, String[][]
        // uses String's handle.
        if ( clazz.isArray() ) // generic array class?
            component = getComponentType(clazz);
        else
            component = clazz;
        
        // primitive types have no owner
        if (component.isPrimitive() )
        {
            writeInt(-1);
            return;
        }
        
        ClassHandle handle = ClassHandle.lookup(component);
        if (handle == null) 
        {
            // -1 is also written when the class has no handle, so every descriptor carries exactly
            // one int.
            writeInt(-1);
        }
        else
            writeInt(handle.schema().ownerNumber());
    }
    
    /**
     * Return the component class of an array, if necessary recursively 
     * drilling down.
     */
    protected Class getComponentType(Class clazz)
    {
        // This is called only with array classes, so the component is non-null. For int[][], the
        // first step yields int[] and the recursion then returns int.
        Class component = clazz.getComponentType();
        if (component.isArray())
            return getComponentType(component);
        else
            return component;
    }
}
