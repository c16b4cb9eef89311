/*
 * Wraps a native array held in refs. init allocates it with a length and an objmem code, objAt and
 * SetObjAt read and replace slots through native calls, and the memcode, memtype and asLong
 * methods pass refs to OracleRuntime.
 */
package oracle.aurora.memoryManager.weak;

import oracle.aurora.vm.OracleRuntime;

public class WeakArray {
private Object refs;

private native void init(int len, int objmem);
private native Object ref(int index);
private native Object setRef(int index, Object newValue);

public int memcode()
{
    return OracleRuntime.memcode(refs);
}
public int memtype()
{
    return OracleRuntime.memtype(refs);
}
public long asLong()
{
    return OracleRuntime.asLong(refs);
}
public WeakArray(int len, int objmem) 
{
    init(len, objmem);
}
public Object  objAt(int index) 
{
    return ref(index);
}
public Object SetObjAt(int index, Object newValue) 
{
    return setRef(index, newValue);
}
}
