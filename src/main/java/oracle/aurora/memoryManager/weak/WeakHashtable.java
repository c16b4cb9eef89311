/*
 * A hash table whose storage is the native object in table, created by init from an objmem code, a
 * capacity and flags for weak keys and weak values. Lookup, update, count and clear are all
 * native. keys and values return enumerations that step through native slot indexes using
 * nextIndex, indexKey and indexValue.
 */
package oracle.aurora.memoryManager.weak;

import java.util.Enumeration;

import oracle.aurora.vm.OracleRuntime;

public class WeakHashtable
{
    private Object table;

    public WeakHashtable(int objmem, int capacity, boolean weakKeys, boolean weakValues) 
    {
	init(objmem, capacity, weakKeys, weakValues);
    }

    public Enumeration keys()
    {
	return new WeakHashtableEnumeration(this, true);
    }

    public Enumeration values()
    {
	return new WeakHashtableEnumeration(this, false);
    }

    public int memcode()
	{
	    return OracleRuntime.memcode(table);
	}

	public int memtype()
	{
	    return OracleRuntime.memtype(table);
	}

	public long asLong()
	{
	    return OracleRuntime.asLong(table);
	}

    private native void init(int objmem, int capacity, boolean weakKeys, boolean weakValues);

    public native Object get(Object key);

    public native Object put(Object key, Object value);

    public native Object remove(Object key);

    public native int count();

    public native void clear();

    /**
     * These index accessors are package-private for WeakHashtableEnumeration in the same package.
     */
    native int nextIndex(int index);

    native Object indexKey(int index);

    native Object indexValue(int index);
}
