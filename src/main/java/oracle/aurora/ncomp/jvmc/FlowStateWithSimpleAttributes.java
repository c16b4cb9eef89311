/*
 * Lighter variant of the flow-state attributes that keeps no local types, only null-checked flags.
 * stackvisit maps each operand-stack slot to the local its value was loaded from, or to
 * fvNewObject or fvEmpty, and framevisit holds one null-checked flag per local. Both arrays start
 * empty, grow on demand through the duplicate helpers, and out-of-range reads give fvEmpty or
 * false. The pop overrides reset stackvisit above the new stack height so it stays aligned with
 * the inherited stack. The propagate methods follow the same store, load, new, null and null-check
 * protocol as the richer state, and the other state passed in must be of this class.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

    /*
        add new set of information, local variables' status, to the stack
        information description exists in FlowState.java
    */

class FlowStateWithSimpleAttributes extends FlowState implements FlowValueConstants
{
    /**
     * framevisit[i] is true when local i is known to be null-checked.
     */
    private boolean[] framevisit = null;
    /**
     * stackvisit[i] is the local index the value in stack slot i came from, or fvNewObject or
     * fvEmpty.
     */
    private int[] stackvisit = null;
    private boolean isVirtual = false;
    private static final int initialArraySize = 0;

    public FlowStateWithSimpleAttributes() {
    	this("");
    }

    public FlowStateWithSimpleAttributes(FlowStateWithSimpleAttributes oldInfo)
    {
	    super(oldInfo);
	    // Copies rather than shares the arrays, so the two states can evolve independently.
	    framevisit = duplicateBooleanArray(oldInfo.getFrameVisit());
	    stackvisit = duplicateIntArray(oldInfo.getStackVisit());
	    if (oldInfo.isVirtual()) this.setAsVirtual();
    }

    public FlowStateWithSimpleAttributes(String stackTypeString)
    {
	    super(stackTypeString);
	    framevisit = new boolean[initialArraySize];
	    stackvisit = new int[initialArraySize];
	    int i;
	    for (i = 0; i < initialArraySize; i++) framevisit[i] = false;
    	for (i = 0; i < initialArraySize; i++) stackvisit[i] = fvEmpty;
    }

    /*
        make copies of Boolean and integers arrays, and return them
    */
    private boolean[] duplicateBooleanArray(boolean[] oldBooleanArray) {
        boolean[] newBooleanArray = new boolean[oldBooleanArray.length];
        for (int i=0; i < oldBooleanArray.length; i++) newBooleanArray[i] = oldBooleanArray[i];
        return newBooleanArray;
    }

    private int[] duplicateIntArray(int[] oldIntArray) {
        int[] newIntArray = new int[oldIntArray.length];
        for (int i=0; i < oldIntArray.length; i++) newIntArray[i] = oldIntArray[i];
        return newIntArray;
    }

    /**
     * Returns an array of length len+1 so that index len fits, copying what fits and padding the
     * rest with false; e.g. length 2 and len 4 give length 5 with slots 2 to 4 false.
     */
    private boolean[] duplicateBooleanArray(boolean[] oldBooleanArray, int len) {
        int i;
        boolean[] newBooleanArray = new boolean[len+1];
        for (i=0; i < oldBooleanArray.length && i < len+1; i++) {
            newBooleanArray[i] = oldBooleanArray[i];
        }
        for (i=oldBooleanArray.length; i < len+1; i++) newBooleanArray[i] = false;
        return newBooleanArray;
    }

    private int[] duplicateIntArray(int[] oldIntArray, int len) {
        int i;
        int[] newIntArray = new int[len+1];
        for (i=0; i < oldIntArray.length && i < len+1; i++) newIntArray[i] = oldIntArray[i];
        // Padding must be fvEmpty because Java's default 0 would read as "loaded from local 0".
        for (i=oldIntArray.length; i < len+1; i++) newIntArray[i] = fvEmpty;
        return newIntArray;
    }

    public void setFrameVisit(boolean[] localvisit)
    {
        this.framevisit = localvisit;
    }

    public boolean getFrameVal(int localIndex)
    {
        // The markers name no local, so they read as not checked here; localNullChecked handles
        // fvNewObject itself before calling this.
        if (localIndex == fvNewObject) return false;
        if ( localIndex >= framevisit.length || localIndex == fvEmpty)  return false;
        return framevisit[localIndex];
    }

    public boolean[] getFrameVisit()
    {
        return framevisit;
    }

    public void setFrameVal(int localIndex, boolean nullChecked) {
        // A null-constant marker is ignored rather than rejected.
        if (localIndex == fvEmpty) return;
        if (localIndex >= framevisit.length) {
            framevisit = duplicateBooleanArray(framevisit, localIndex);
            // After the grow the array length is localIndex+1, which becomes the new frame height
            // when it exceeds the old one.
            if ((localIndex+1) > maxFrameHeight) maxFrameHeight = framevisit.length;
        }
        framevisit[localIndex] = nullChecked;
    }

    public void setStackVisit(int[] stackAttributes)
    {
        this.stackvisit = stackAttributes;
    }

    public int getStackVal(int stackIndex) 
    {
        // An index past the array reads as fvEmpty, meaning no known source and therefore not
        // checked.
        if (stackIndex >= stackvisit.length || 
            stackIndex == fvEmpty) return fvEmpty;
        return stackvisit[stackIndex];
    }

    public int[] getStackVisit() 
    {
        return stackvisit;
    }

    public void setStackVal(int stackIndex, int localIndex) 
    {
        if (stackIndex == fvEmpty) return;
        if (stackIndex >= stackvisit.length) {
            stackvisit = duplicateIntArray(stackvisit, stackIndex);
        }

        stackvisit[stackIndex] = localIndex ;
    }

    public FlowState replicate() {
        return new FlowStateWithSimpleAttributes(this);
    }

    public FlowState replicateStopDefinitionPropagation() {
        FlowStateWithSimpleAttributes newState = new FlowStateWithSimpleAttributes(getStackTypeString());
	
	if (isVirtual) newState.setAsVirtual();

        return newState;
    }

    /**
     * Resets every entry from the new height upward to fvEmpty, so a later push into that slot
     * does not inherit a stale source local.
     */
    protected void setStackAttributeHeight(int newStackPtr) {
        for (int i=newStackPtr; i < stackvisit.length; i++)
            stackvisit[i] = fvEmpty;
    }

    public FlowStackValue pop() {
        FlowStackValue type = super.pop();
        setStackAttributeHeight(getStackSize());
        return type;
    }

    public Vector pop(int n) {
        Vector v = super.pop(n);
        setStackAttributeHeight(getStackSize());
        return v;
    }

    public void propagateStoreAttributes (int stackIndex, int localIndex, 
                                          FlowState outState, Store instruction) {
        // The cast requires outState to be a FlowStateWithSimpleAttributes; the marker cases mean
        // the same as in the richer state (null constant not checked, new object checked).
        int stkAttr = ((FlowStateWithSimpleAttributes) outState).getStackVal(stackIndex);

        switch (stkAttr) {
            case fvEmpty:
                setFrameVal(localIndex, false);
                break;
            case fvNewObject:
                setFrameVal(localIndex, true);
                break;
            default:
                setFrameVal(localIndex, getFrameVal(stkAttr));
                break;
        }
        setMaxFrameHeight(getMaxFrameHeight());
    }

    public void propagateLoadAttributes (int stackIndex, int localIndex, Load instruction) {
        // Only provenance is recorded, because this state keeps no local types.
        setStackVal(stackIndex, localIndex);
    }

    public void propagateNewAttributes (int stackIndex) { setStackVal(stackIndex, fvNewObject); }

    public void propagateAConstNullAttributes (int stackIndex) { setStackVal(stackIndex, fvEmpty);}

    public void propagateNullCheckedAttributes (int stackIndex, FlowState outState) {
        // Marks the source local as checked only when the stack value came from a local; the
        // marker cases carry no local to update.
        int stkAttr = ((FlowStateWithSimpleAttributes) outState).getStackVal(stackIndex);

        switch (stkAttr) {
            case fvEmpty:
            case fvNewObject:
                break;
            default:
                setFrameVal(stkAttr, true);
                break;
        }
        setMaxFrameHeight(getMaxFrameHeight());
    }

    public boolean localNullChecked(int stackIndex) {
        int stkAttr = getStackVal(stackIndex);
        switch (stkAttr) {
            case fvEmpty:
                return false;
            case fvNewObject:
                return true;
            default:
                return getFrameVal(stkAttr);
        }
    }

    public boolean isVirtual() {
    	return isVirtual;
    }
    
    /**
     * Marks local 0 as null-checked; returns this for chaining.
     */
    public FlowState setAsVirtual()  {
    	isVirtual = true;
        setFrameVal(0, true);
    	return this;
    }

    /**
     * Shows "." for fvEmpty, "-" for a new object and the decimal local index otherwise.
     */
    private String returnStackString(int[] attribute) {
        String s="";
        for (int i=0; i < attribute.length; i++) {
            switch (attribute[i]) {
                case fvEmpty:
                    s = s + ".";
                    break;
                case fvNewObject:
                    s = s + "-";
                    break;
                default:
                    s = s + attribute[i];
                    break;
            }
        }
        return s;
    }

    private String returnFrameString(boolean[] attribute) {
        String s = "";
        for (int i=0; i < attribute.length; i++) {
            if (attribute[i]) {
                s = s + "*";
            } else {
                s = s + ".";
            }
        }
        return s;
    }

    public void printAttributes() {
        System.out.print(toString());
    }

    public String toString() {
        return toString(0,0);
    }

    public String toString(int stackPtrWidth, int localPtrWidth) {
        String s = "";
        // Returns an empty string until both arrays exist.
        if ((framevisit == null) || (stackvisit == null)) return s;
        String stackPtrString = returnStackString(stackvisit); 
        String localPtrString = returnFrameString(framevisit); 
        s += "STK:(St):"+super.toString(stackPtrWidth,localPtrWidth)
                +" (nullPtr):"
                +Utilities.padRight(stackPtrString,stackPtrWidth,',')+
                "|LCL(nullSt):" +Utilities.padRight(localPtrString,localPtrWidth,',');
        return s;
    }
}
