/*
 * Tracks, for each program point, the type and null-checked status of every local variable next to
 * the operand-stack state inherited from FlowState. A stack slot records the local it was loaded
 * from (via setStackPtrVal) or a marker (fvNewObject for a fresh object, fvEmpty for a null
 * constant). Stores copy that provenance's status into the target local, and null checks mark the
 * source local as checked. At control-flow joins, merge combines the local entries but requires
 * both stacks to be equal. The local vector grows on demand and raises maxFrameHeight; null or
 * out-of-range entries read as type "." and not null-checked.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

import oracle.aurora.ncomp.java.CompilerError;

class FlowStateWithAttributes extends FlowState 
{
    /*
        add new set of information, local variables' status, to the stack
        information description exists in FlowState.java
    */

    private boolean isVirtual = false; // local 0 holds a non-null receiver
    /**
     * Indexed by local slot and holding FlowLocalValue objects; a two-slot type such as "xl" sits
     * at its first index and the next entry is cleared or empty.
     */
    protected Vector local = new Vector(); // states of local variables
    private final static int initialArraySize = 0;
public FlowStateWithAttributes()
{
	   
    this.local.setSize (initialArraySize);
}
public FlowStateWithAttributes(String stackTypeString) {
    super(stackTypeString);
  
    this.local.setSize (initialArraySize);
}
public FlowStateWithAttributes(FlowStateWithAttributes oldInfo)
{
    super(oldInfo);

    // Vector.clone is shallow, so the FlowLocalValue objects are shared with oldInfo; this is
    // harmless because every setter below clones a value before changing it and then replaces the
    // element.
    this.local = (Vector) oldInfo.getLocal().clone();

    // Needed to carry over the private isVirtual flag; it also rewrites local 0, which already
    // holds the same status in the cloned vector.
    if (oldInfo.isVirtual()) this.setAsVirtual();
   
}

public void setLocal(Vector l) {
    this.local = l;
}

/**
 * Despite its name this is a getter returning the live vector, exactly as getLocal does; changes
 * through it change this state.
 */
public Vector setLocal() {
    return this.local;
}

public Vector getLocal() {
    return local;
}

/**
 * The two markers are negative and never name a local, so passing them is a caller error; a slot
 * past the vector or a null slot counts as not checked.
 */
public boolean getLocalNullCheckedStatus(int localIndex) {
   
    if (localIndex == fvNewObject) {
        throw new CompilerError("getLocalNullCheckedStatus(fvNewObject)");
    }

    if (localIndex == fvEmpty) {
        throw new CompilerError("getLocalNullCheckedStatus(fvEmpty)");
    }

    return ( localIndex >= local.size()) || 
         (local.elementAt(localIndex) == null) ?
        false :  ((FlowLocalValue) local.elementAt(localIndex)).getNullChecked() ;
}

/*
    add or change attribute of a specified local variable
*/
public void setLocalNullCheckedStatus(int localIndex, boolean nullChecked) {
    if (localIndex == fvEmpty) throw new CompilerError("setLocalNullStatus(fvEmpty, ...)");

    // Grows the vector so localIndex fits and lifts maxFrameHeight (kept by FlowState) to the new
    // size, e.g. index 4 on a size-2 vector gives size 5.
    if (localIndex >= local.size()) {
        local.setSize(localIndex+1);
    	if (local.size() > maxFrameHeight) maxFrameHeight = local.size();
    }

    FlowLocalValue localValue = (FlowLocalValue) local.elementAt(localIndex);
    // The clone keeps a value that may be shared with a replicated state unchanged.
    FlowLocalValue newLocalValue = ( localValue==null ? new FlowLocalValue() : (FlowLocalValue) localValue.clone());
    newLocalValue.setNullChecked(nullChecked);
    local.setElementAt(newLocalValue, localIndex);
}

public String getLocalType(int localIndex) {
    if (localIndex == fvNewObject) throw new CompilerError("localIndex == fvNewObject");
    if (localIndex == fvEmpty)     throw new CompilerError("localIndex == fvEmpty");
    // "." is the type reported for a local with no recorded value.
    return localIndex >= local.size() || local.elementAt(localIndex) == null ?
    "." :  ((FlowLocalValue) local.elementAt(localIndex)).getType() ;
}

/*
    add or change type of a specified local variable
*/

public void setLocalType(int localIndex, String type) {
    if (localIndex == fvEmpty) throw new CompilerError("setLocalType (fvEmpty, ...)");
    // A type string takes one slot per character, so a two-slot type needs room for both:
    // setLocalType(3, "xl") on a size-3 vector grows it to 5.
    if (localIndex+type.length() > getLocal().size()) {
        getLocal().setSize(localIndex+type.length());
        if (local.size() > maxFrameHeight) maxFrameHeight = local.size();
    }

    FlowLocalValue localPtr = (FlowLocalValue) local.elementAt(localIndex);
    FlowValue newLocalPtr;
    if (localPtr == null) {
        newLocalPtr = new FlowLocalValue(type);
    } else {
        newLocalPtr = (FlowLocalValue) localPtr.clone();
        newLocalPtr.setType(type);
        // The old value covered two slots, so its high half at localIndex+1 is dropped; without
        // this a stale half would remain after overwriting a long or double.
        if (localPtr.isDouble())  local.setElementAt(null, localIndex+1);
    }
   
    local.setElementAt(newLocalPtr, localIndex) ;  
    return;
}

/**
 * An overload taking FlowState, not an override of Object.equals, so it is only chosen when the
 * static argument type is FlowState.
 */
public boolean equals(FlowState other){
    return equalsStack (other) && equalsLocal (other);
}

public boolean equalsStack(FlowState other) {
    return super.equals(other);
}


public boolean equalsLocal( FlowState other) {
    FlowLocalValue thatLocal, thisLocal;
    int index, max;
    FlowStateWithAttributes otherAttributeState = (FlowStateWithAttributes) other;

    // Both vectors are padded with null entries to the frame height, a side effect on this and on
    // other, so the loop can index both safely.
    max = maxFrameHeight > getMaxFrameHeight() ? maxFrameHeight : getMaxFrameHeight();
    getLocal().setSize(max);
    otherAttributeState.getLocal().setSize(max);

    for (index = 0; index < max; index++) {
        thisLocal = (FlowLocalValue) getLocal().elementAt(index);
        thatLocal = (FlowLocalValue) otherAttributeState.getLocal().elementAt(index);
        // Checked in both directions because FlowValue.equalsType treats a null argument as equal
        // only to "."; so a null entry matches a "." entry, two nulls match, and null against "a"
        // differs.
        if ((thatLocal != null) && !(thatLocal.equals(thisLocal))) return false;
        if ((thisLocal != null) && !(thisLocal.equals(thatLocal))) return false;
    }
    return true;
}

/*
    merge stack type and local var's information
*/
public void merge (FlowState other) {
    // The stack part is merged first; afterwards the two stacks must be identical or a
    // CompilerError is raised.
    super.merge(other);
    FlowStateWithAttributes otherAttributeState = (FlowStateWithAttributes) other;
    FlowLocalValue thisLocal;
    FlowValue thatLocal;
    int index, max;

    if (otherAttributeState == null) 
        throw new CompilerError("FlowStateWithAttributes merge stack should not be null");
    if (!equalsStack(otherAttributeState))
        throw new CompilerError("FlowStateWithAttributes merge different stack(in!="
            + "out): " + getStackTypeString() + "!=" + otherAttributeState.getStackTypeString());

    max = maxFrameHeight > getMaxFrameHeight() ? maxFrameHeight : getMaxFrameHeight();
    getLocal().setSize(max);
    otherAttributeState.getLocal().setSize(max);
           
    String s1 = null;
    String s2 = null;
    // The strings are taken before the loop changes this state, so the debug output can show both
    // inputs next to the result.
    if (Debug.flowstate) {
        s1 = toString();
        s2 = otherAttributeState.toString();
    }
    boolean flag = false;

    for (index = 0; index < max; index++) {
        thisLocal = (FlowLocalValue) getLocal().elementAt(index);
        thatLocal = (FlowLocalValue) otherAttributeState.getLocal().elementAt(index);
  
        /* If it is automatic variable and it is not defined anywhere, it will be null. 
            In that case, treat it as empty. */

        if (thisLocal == null) 
            thisLocal = new FlowLocalValue();
        if (thatLocal == null) 
            thatLocal = new FlowLocalValue();

        //merging with . or empty then don't merge
        if (thisLocal.getType().equals(".")) {
            continue;
        } else {
            //local type merging is done from state out
            if (thatLocal.getType().equals(".")) { 
                local.setElementAt(thatLocal, index);
            } else if (!thisLocal.equals(thatLocal)) {  
                //any type but . , and defined and non conflicting NULL-Checked status
                flag = true;
                // Merging a clone leaves the possibly shared thisLocal unchanged; the slot is
                // replaced only if the merge actually changed something, and FlowValue.merge turns
                // differing types into "?".
                FlowLocalValue mergedValue = (FlowLocalValue) ((FlowLocalValue) thisLocal.clone()).merge(thatLocal);
                if (!thisLocal.equals(mergedValue)) 
                    local.setElementAt(mergedValue, index);
                // For a two-slot value the high half is reset to an empty value and the loop skips
                // past it, so it is never merged as a separate local.
                if (thisLocal.isDouble() || thatLocal.isDouble()) 
                    local.setElementAt(new FlowLocalValue(), ++index);
            }
        }
    }
    if (flag && Debug.flowstate) {
        System.out.print("\nMERGE OUT:" + s2);
        System.out.print("\nMERGE  IN:" + s1);
        System.out.print("\nMERGE ***:" + this);
    }
}

public FlowState replicate() {
    return new FlowStateWithAttributes(this);
}
    
/**
 * Starts a state with the same stack types but no local information, keeping only the virtual
 * receiver's entry for local 0.
 */
public FlowState replicateStopDefinitionPropagation () {
    FlowStateWithAttributes newState = new FlowStateWithAttributes(getStackTypeString());
    
    if (isVirtual) newState.setAsVirtual();

    return newState;
}

public void  propagateStoreAttributes (int stackIndex, int localIndex, 
      FlowState outState, Store instruction) {
    
    // The out state's stack entry tells where the stored value came from: a null constant gives
    // not checked, a new object gives checked, and a local index copies that local's status from
    // outState.
    int stkAttr = outState.getStackPtrVal(stackIndex);

    switch (stkAttr) {
        case fvEmpty:
            setLocalNullCheckedStatus(localIndex, false);
            break;
        case fvNewObject:
            setLocalNullCheckedStatus(localIndex, true);
            break;
        default:
            setLocalNullCheckedStatus(localIndex, outState.getLocalNullCheckedStatus(stkAttr));
            break;
    }

    setLocalType(localIndex, instruction.type);
    setMaxFrameHeight(getMaxFrameHeight());
    return;
}

public void propagateLoadAttributes (int stackIndex, int localIndex, Load instruction) {
    // A "?" type means earlier merges found conflicting types for this local, so loading it is
    // rejected.
    if (getLocalType(localIndex).equals("?")) {
        throw new CompilerError("getting from conflict local var" + localIndex);
    }
    // Recording the source local lets a later null check or store on this stack slot reach back to
    // the local.
    setStackPtrVal(stackIndex, localIndex);
    setLocalType(localIndex, instruction.getPushValue());
    return;
}

public void propagateNewAttributes (int stackIndex) {
    setStackPtrVal(stackIndex, fvNewObject);
    return;
}

public void propagateAConstNullAttributes (int stackIndex) {
    setStackPtrVal(stackIndex, fvEmpty);
    return;
}

public void propagateNullCheckedAttributes (int stackIndex, FlowState outState) {
    // Only a value that came from a local can have that local marked checked; the two markers
    // carry no local to update.
    int stkAttr = outState.getStackPtrVal(stackIndex);

    switch (stkAttr) {
        case fvEmpty:
        case fvNewObject:
            break;
        default:
            setLocalNullCheckedStatus(stkAttr, true);
            break;
    }
    setMaxFrameHeight(getMaxFrameHeight());
    return;
}

/**
 * A fresh object counts as non-null and a null constant as unchecked; otherwise the answer is the
 * source local's status.
 */
public boolean localNullChecked(int stackIndex) {
    int stkAttr = getStackPtrVal(stackIndex);
    switch (stkAttr) {
        case fvEmpty:
            return false;
        case fvNewObject:
            return true;
        default:
            return getLocalNullCheckedStatus(stkAttr);
    }
}

public boolean isVirtual() {
	return isVirtual;
}

/**
 * Local 0 is set to a null-checked reference ("a"), so uses of the receiver need no null check;
 * returns this for chaining.
 */
public FlowState setAsVirtual() {
	isVirtual = true;
    setLocalNullCheckedStatus(0, true);
    setLocalType(0, "a");
	return this;
}

private String localNullPointerCheckToString() {
    String s = "";
    for (int index=0; index < local.size(); index++) {
        FlowLocalValue localValue = (FlowLocalValue) local.elementAt(index);
        if (localValue == null) {
            s += ",";
        } else {
            s += localValue.nullPointerCheckToString();
        }
    }
    return s;
}

/**
 * Null-checked locals print in upper case; for a multi-character type the loop skips its extra
 * slots, e.g. "xl" at index 2 prints once and the next index is 4.
 */
protected String localTypeToString() {
    String s = "";
    boolean isNullChecked;
    String typeString;
    for (int index=0; index < local.size(); index++) {
        typeString = getLocalType(index);
        isNullChecked = getLocalNullCheckedStatus(index);
        s += isNullChecked ?  typeString.toUpperCase() : typeString;
        if (getLocalType(index).length() >= 2) index += getLocalType(index).length()-1;
    }
    return s;
}

public void printAttributes() {
    System.out.print(toString());
}

public String toString() {
    return toString (0, 0);
} 

public String toString(int stackPtrWidth, int localPtrWidth) {
    String s = "";
    // Returns an empty string until both the local vector and the inherited stack exist.
    if (local==null || stack==null) return s;
    String stackPtrString = getStackTypeString(); 
    String localPtrString = getStackPtrString(); 
    String localTypeInfoString = localTypeToString(); 
    s += "STK(St):" + Utilities.padRight(stackPtrString,stackPtrWidth,',') + "(nullPtr):" +
        Utilities.padRight(localPtrString,stackPtrWidth,',') + "|LCL(St):" + 
        Utilities.padRight(localTypeInfoString,localPtrWidth,','); 
    return s;
}
}
