/*
 * Extends Handle with queries for the classes a handle references, served by one native method
 * whose boolean picks names or handle holders. A native KGEException is passed to
 * amendMessageAndRethrow with this handle and a method name added. referencedClassHandles builds
 * on referencedClassHandleHolders, and both return null when the native call yields none.
 */
package oracle.aurora.rdbms;

public abstract class ReferencingHandle extends Handle
{
  ReferencingHandle(String name, Schema schema, long index, byte[] timestamp)
  {
    super(name, schema, index, timestamp);
  }

  private native Object[] referencedClasses(boolean names, String pattern)
          throws ObjectTypeChangedException;

  public String[] referencedClassNames() throws ObjectTypeChangedException
  {
    String[] names = null;

    try
    { names = (String[])referencedClasses(true, null); }
    catch (KGEException e)
    { e.amendMessageAndRethrow(this+".referencedClassNames"); }

    return names;
  }

  public HandleHolder[] referencedClassHandleHolders()
         throws ObjectTypeChangedException
  {
    HandleHolder[] holders = null;

    try
    { holders = (HandleHolder[]) referencedClasses(false, null); }
    catch (KGEException e)
    { e.amendMessageAndRethrow(this+".referencedClassHandles"); }

    if (holders == null)
      return null;

    int length = holders.length;

    for (int i = 0; i < length; i++)
    {
      // Fills each holder's handle field in place, so the returned holders and the array built by
      // referencedClassHandles share the interned handles.
      holders[i].handle = ClassHandle.intern(holders[i]);
    }

    return holders;
  }

  public ClassHandle[] referencedClassHandles() throws ObjectTypeChangedException
  {
    HandleHolder[] holders = referencedClassHandleHolders();

    if (holders == null)
      return null;

    int length = holders.length;
    ClassHandle[] handles = new ClassHandle[length];

    for (int i = 0; i < length; i++)
      handles[i] = (ClassHandle)holders[i].handle;

    return handles;
  }
}
