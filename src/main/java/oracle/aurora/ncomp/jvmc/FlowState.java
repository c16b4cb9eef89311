/*
 * Models the JVM operand stack at one point of an instruction flow as a Vector of FlowStackValue,
 * bottom first. A type string of two characters occupies two slots, with null in the upper one,
 * and reads treat null slots as an empty value. The push, pop, dup and swap methods reshape the
 * stack, and push(Opcode) pops the opcode's inputs, then pushes its result. The maximum stack and
 * frame heights are static, so every instance shares them. The attribute and null-check hooks do
 * nothing here and return defaults.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Stack;
import java.util.Vector;

import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Type;

class FlowState implements JVMTypeDomainConstants, FlowValueConstants {

    public void setPrevJsrReturnStack(Stack prevJsrReturnStack) {
	this.prevJsrReturnStack = prevJsrReturnStack;
    }

    public Stack getPrevJsrReturnStack() {
	return prevJsrReturnStack;
    }

    /**
     * Stack.lastElement throws NoSuchElementException when no jsr return has been recorded.
     */
    public Instruction lastPrevJsrReturnStack() {
	return (Instruction) prevJsrReturnStack.lastElement();
    }

    public FlowState() {
	stack = new Vector();
    }

    /**
     * Strings shorter than two characters are pushed whole, and an empty one pushes nothing.
     * Longer strings push one value per character, except that an 'x' joins with the next
     * character: "ixd" pushes "i" and then the two-slot "xd".
     */
    public FlowState(String stateString) {
	stack = new Vector();
	if (stateString.length() >= 2) {
	    if (Debug.deprecate) {
		System.err.print("\nWarning: Pushing character state " + stateString + " over length of 2 should be deprecated.");
	    }
	    for (int i = 0; i < stateString.length(); i++) {
		if (stateString.charAt(i) == 'x') {
		    if (Debug.deprecate) {
			System.err.print("\nWarning: Pushing double of " + stateString.charAt(i) + stateString.charAt(i+1));
		    }
		    push(String.valueOf(stateString.charAt(i)) + String.valueOf(stateString.charAt(i+1)));
		    i++;
		} else {
		    push(stateString.charAt(i));
		}
	    }
	} else {
	    push(stateString);
	}
    }

    /**
     * Vector.clone is shallow, so the copy shares FlowStackValue objects with fs; that sharing is
     * why setStackPtrVal replaces a value instead of changing it.
     */
    public FlowState(FlowState fs) {
	prevJsrReturnStack = (Stack) fs.getPrevJsrReturnStack().clone();
	setStack((Vector) fs.getStack().clone());
    }

    public FlowState(Vector v) {
	setStack((Vector) v.clone());
    }


    public boolean equals(FlowState fs) {
	// Equality with respect to the stack: slots past the end of the
	// shorter stack count as empty, and values are compared elementwise.

	int n = getStackSize() > fs.getStackSize() ? getStackSize() : fs.getStackSize();

	for (int i = 0; i < n; i++) {
	    FlowStackValue a = i < getStackSize() ? getFlowStackValue(i) : emptyStack;
	    FlowStackValue b = i < fs.getStackSize() ? fs.getFlowStackValue(i) : fs.emptyStack;
	    if (!a.equals(b)) {
		return false;
	    }
	}

	return true;
    }

    /**
     * Unlike equals(FlowState), positions past the end of v are compared against null rather than
     * an empty value.
     */
    public boolean equals(Vector v) {
	int n = getStackSize() > v.size() ? getStackSize() : v.size();

	for (int i = 0; i < n; i++) {
	    FlowStackValue a = i < getStackSize() ? getFlowStackValue(i) : emptyStack;
	    FlowStackValue b = i < v.size() ? (FlowStackValue) v.elementAt(i) : null;
	    if (!a.equals(b)) {
		return false;
	    }
	}

	return true;
    }


    public int getStackSize() {
	return stack.size();
    }
    
    /**
     * Vector.setSize pads with nulls or truncates, and it does not update maxStackHeight.
     */
    public void setStackSize(int s) {
	stack.setSize(s);
    }
    
    
    public Vector getStack() {
	return stack;
    }
    
    /**
     * Also raises the shared static maxStackHeight when the new stack is taller.
     */
    public void  setStack(Vector stack) {
	if (stack.size() > maxStackHeight) {
	    maxStackHeight = stack.size();
	}
	this.stack = stack;
    }


      /**
       * Null slots, such as the upper half of a two-slot value or padding, read as this state's
       * emptyStack; an index out of range throws CompilerError.
       */
      public FlowStackValue getFlowStackValue(int i) {
	  if (i >= 0 && i < getStackSize()) {
	      FlowStackValue fsv = (FlowStackValue) stack.elementAt(i);
	      if (fsv == null) {
		  return emptyStack;
	      } else {
		  return fsv;
	      }
	  } else {
	      throw new CompilerError("getFlowStackValue("+i+") where getStackSize()=="+getStackSize());
	  }
      }
    
      public void setFlowStackValue(FlowStackValue fsv, int i) {
	  if (i >= 0 && i < getStackSize()) {
	      stack.setElementAt(fsv, i);
	  } else {
	      throw new CompilerError("setFlowStackValue("+i+") where getStackSize()==" + getStackSize());
	  }
      }


    public String getStackTypeString(int i) {
	return getFlowStackValue(i).getType();
    }


    /**
     * After a two-character type, the loop jumps past its upper slot: with slots "i", "xd", null,
     * it appends "i", then "xd", skips index 2 and returns "ixd".
     */
    public String getStackTypeString() {
        String mArgTypedRepresentation = "";
        for(int i=0; i < getStackSize(); i++) {
            mArgTypedRepresentation += getStackTypeString(i);
            if (getStackTypeString(i).length() >= 2) {
                i+=getStackTypeString(i).length()-1;
	    }
	}
	return mArgTypedRepresentation;
    }
    
        
    /**
     * Both -9 and an index at or past the top give -9, the empty code.
     */
    public int getStackPtrVal(int i) {
	if (i == -9 || i >= getStackSize()) {
	    return -9;
	} else {
	    return getFlowStackValue(i).getStackPtrVal();
	}
    }

    public String getStackPtrString(int i) {
	if (i == -9 || i >= getStackSize()) {
	    return emptyStack.getStackPtrString();
	} else {
	    return getFlowStackValue(i).getStackPtrString();
	}
    }

    /**
     * Skips the upper slot of two-slot values in the same way as getStackTypeString().
     */
    public String getStackPtrString() {
        String mArgStackPtrString = "";
        for(int i=0; i < getStackSize(); i++) {
            mArgStackPtrString += getStackPtrString(i);
            if (getStackTypeString(i).length() >= 2) {
                i+=getStackTypeString(i).length()-1;
	    }
	}
        return mArgStackPtrString;
    }

    
    /**
     * The type must be one or two characters long.
     */
    public void setStackPtrVal(int i, int sp) {
	if (i == -9) {
	    throw new CompilerError("setStackPtr(fvEmpty, ...)");
	}
	FlowStackValue fsv = getFlowStackValue(i);
	    
	if (fsv == null) {
	    throw new CompilerError("setStackPtr("+i+")" + " where it is null" );
	} else if (fsv.getType().length() <= 0
	           ||
	           fsv.getType().length() > 2) {
	    throw new CompilerError("setStackPtr(" + i + ") " + "where fsv.getType() = "+fsv.getType());
	} else {
	    // a new value, as a replicated state shares the values of the one it was copied from
	    setFlowStackValue(new FlowStackValue(fsv.getType(), sp), i);
	}
    }


    /**
     * These hooks are empty in this class, and the getters below return false.
     */
    public void propagateStoreAttributes(int i, int lv, FlowState source, Store istorex) {}
    public void propagateLoadAttributes(int i, int nextIp, Load iloadx) {}
    public void propagateNewAttributes(int nextIp) {}
    public void propagateAConstNullAttributes(int nextIp) {}
    public void propagateNullCheckedAttributes(int index, FlowState flowState) {}

    public boolean getLocalNullCheckedStatus(int i) {
	return false;
    }

    public void setLocalNullCheckedStatus(int i, boolean b) {
    }
    


    /**
     * Static, so every FlowState shares these heights; the setters return the value they set.
     */
    public static int setMaxStackHeight(int i) {
	maxStackHeight = i;
	return i;
    }

    public static int getMaxStackHeight() {
	return maxStackHeight ;
    }

    public static int setMaxFrameHeight(int i) {
	maxFrameHeight = i;
	return i;
    }

    public static int getMaxFrameHeight() {
	return maxFrameHeight;
    }

    public static int typeWidth(Type t) {
	// type codes that occupy two stack slots
	switch(t.getTypeCode()) {
	  case 5:
	  case 7:
	      return 2;
	  default:
	      return 1;
	}
    }

    /**
     * Only the jsr return stack is taken from fs, as a copy; the operand stack itself is left
     * untouched.
     */
    public void merge(FlowState fs) {
	prevJsrReturnStack = (Stack) fs.getPrevJsrReturnStack().clone();
    }

    public FlowState replicate() {
	return new FlowState(this);
    }

    /**
     * Behaves exactly like replicate in this class.
     */
    public FlowState replicateStopDefinitionPropagation() {
	return replicate();
    }

    protected int height() {
	return getStackSize();
    }

    protected void push(String s) {
	if (s.length() <= 0) {
	    return;
	} else {
	    push(new FlowStackValue(s));
	}
    }

    protected void push(char c) {
	push(new FlowStackValue(String.valueOf(c)));
    }

    /**
     * The popped slots are discarded, and the opcode's push value is pushed as a type string.
     */
    protected void push(Opcode op) {
	pop(op.getPop());
	push(op.getPushValue());
    }

    /**
     * Null is ignored. A two-character type grows the stack by two, stores the value in the lower
     * slot and null in the upper: at height 3, pushing "xd" gives size 5, with the value at 3 and
     * null at 4.
     */
    protected void push(FlowStackValue fsv) {
	if (fsv == null) {
	    return;
	} else if (fsv.getType().equals("")) {
	    throw new CompilerError("push(fsv) where fsv.getType()==empty");
	}
	
	int size = fsv.getType().length();
	if (size >=1 && size <= 2) {
	    setStackSize(getStackSize() + size);
	    setFlowStackValue(fsv,getStackSize() - size);
	    if (size == 2) {
		setFlowStackValue(null, getStackSize()-1);
	    } 
	} else {
	    throw new CompilerError("push(fsv)" 
	    		            +
	    		            " type='"
	    		            +
	    		            fsv.getType()
	    		            +
	    		            "' "
	    		            +
	    		            "typelength="
	    		            +
	    		            size
	    		            +
	    		            " invalid"); 
	}
    }

    /**
     * Removes exactly one slot and returns its content, which is null for the upper half of a
     * two-slot value; push ignores null, so such a slot is not restored when re-pushed.
     */
    protected FlowStackValue pop() {
	FlowStackValue elementIthTwo = (FlowStackValue) stack.elementAt(getStackSize()-1);
	
	setStackSize(getStackSize()-1);

	return elementIthTwo;
    }


    /**
     * A count of zero or less returns null. Otherwise the result keeps bottom-to-top order: from
     * [a,b,c], pop(2) returns [b,c].
     */
    protected Vector pop(int i) {
	if (i <= 0) {
	    return null;
	}

	Vector target = new Vector();
	target.setSize(i);
	for (int j = 0; j < i; j++) {
	    target.setElementAt(pop(), i-j-1);
	}

	return target;
    }


    // (?a:int) -> (?a:int:?a:int)
    protected void dup() {
	FlowStackValue fsv1 = pop();
	push(fsv1);
	push(fsv1);
    }

    // (?b1:int,?a:int) -> (?a1:int,?b1:int,?a:int)
    protected void dupx1() {
	FlowStackValue fsv1 = pop();
	FlowStackValue fsv2 = pop();
	push(fsv1);
	push(fsv2);
	push(fsv1);
    }

    // (?c1:int,?b1:int,?a:int) -> (?a1:int,?c1:int,?b1:int,?a:int)
    protected void dupx2() { 
	FlowStackValue fsv1 = pop();
	FlowStackValue fsv2 = pop();
	FlowStackValue fsv3 = pop();
	push(fsv1);
	push(fsv3);
	push(fsv2);
	push(fsv1);
    }

    // (?a2:long,?a:long) -> (?a2:long:?a:long:?a2:long:?a:long)
    protected void dup2() {
	FlowStackValue fsv1 = pop();
	FlowStackValue fsv2 = pop();
	push(fsv2);
	push(fsv1);
	push(fsv2);
	push(fsv1);
    }

    /**
     * Copies the top two slots beneath the third: with fsv3 deepest, the result is fsv2, fsv1,
     * fsv3, fsv2, fsv1.
     */
    protected void dup2x1() {
	FlowStackValue fsv1 = pop();
	FlowStackValue fsv2 = pop();
	FlowStackValue fsv3 = pop();
	push(fsv2);
	push(fsv1);
	push(fsv3);
	push(fsv2);
	push(fsv1);
    }

    /**
     * Copies the top two slots beneath the fourth.
     */
    protected void dup2x2() {
	FlowStackValue fsv1 = pop();
	FlowStackValue fsv2 = pop();
	FlowStackValue fsv3 = pop();
	FlowStackValue fsv4 = pop();
	push(fsv2);
	push(fsv1);
	push(fsv4);
	push(fsv3);
	push(fsv2);
	push(fsv1);
    }
    

    protected void swap() {
	FlowStackValue fsv1 = pop();
	FlowStackValue fsv2 = pop();
	push(fsv1);
	push(fsv2);
    }

    /**
     * Gives 2 for the lower slot of a two-slot value; for a null slot, it gives the length of the
     * empty value's type.
     */
    public int valueLength(int i) {
	return getStackTypeString(i).length();
    }
    
    public boolean isTrailingArgLocation(int i) {
	switch(top(i)) {
	  case 'd': case 'l': return true;
	  default: return false;
	}
    }
    
    /**
     * If the slot below holds a two-character type, slot i is its upper half and that type's
     * second character is returned. With slots "i", "xd", null: value(0) is 'i', value(1) is 'd'
     * and value(2) is 'd'.
     */
    public char value(int i) {
	if (i > getStackSize()) {
	    throw new CompilerError("Stack \""+getStackTypeString()+"\" access  overflow: "+i);
	} else if (i<0) {
	    throw new CompilerError("Stack \""+getStackTypeString()+"\" access  underflow: "+i);
	} else if (i-1>=0) {
	    String prefixStringi = getStackTypeString(i-1);
	    if(prefixStringi.length()>=2) {
		return prefixStringi.charAt(1);
	    }
	}
	
	String stackString = getStackTypeString(i);

	if (stackString.length() >= 2) {
	    return stackString.charAt(1);
	} else {
	    return stackString.charAt(0);
	}
    }
    
    /**
     * Counts from the top of the stack, so top(1) reads the topmost slot.
     */
    public char top(int i) {
	return value(height() - i);
    }

    /**
     * Registers the generated name with the flow's temps, keyed by type character and index.
     */
    protected String tempName(char c, int i, InstructionFlow instructionFlow) {
	String s = Utilities.temp(c,i);
	instructionFlow.getTemps().collectTemp(s,c,i);
	return s;
    }


    protected String lvalueTempName(char c, int i, InstructionFlow instructionFlow) {
	String s = Utilities.temp(c,i);
	instructionFlow.getTemps().collectTemp(s,c,i);

	return s;
    }


    public String tempLocName(Instruction inst, int local, InstructionFlow instructionFlow) {
	return tempName(value(local), local, instructionFlow);
    }

    public String lvalueTempLocName(Instruction inst, int local, InstructionFlow instructionFlow) {
	return tempName(value(local), local, instructionFlow);
    }

    /**
     * The type comes from the index-th slot from the top, while the temp number is that slot's
     * absolute position, height()-index.
     */
    public String tempArgName(int index, InstructionFlow instructionFlow) {
	return tempName(top(index), height()-index, instructionFlow);
    }

    public void rememberValueProducer(Instruction idef, int ptr) {}

    public void propagateStackAndFrame(Instruction inst, FlowState currentVec, FlowState targetVec, int iStackPtr, int iPrevStackPtr) {}
    
    public boolean localNullChecked(int lv) {
	return false;
    }



    /**
     * Pads the type string to the shared maxStackHeight with ','.
     */
    public String toString() {
	return toString(maxStackHeight, -1);
    }

    public String toString(int max, int t) {
        return Utilities.padRight(getStackTypeString(),max, ',');
    }
    
   
    public FlowState setAsVirtual() {
        return this;
    }

    
    protected Vector stack;
    protected FlowStackValue emptyStack = new FlowStackValue();
    protected static int maxStackHeight;
    
    private Stack prevJsrReturnStack = new Stack();
    protected static int maxFrameHeight;
}
