package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.Expression;

/** A JVM-Code instruction.
  *
  */
class Instruction implements Cloneable, OpcodeConstants,
                                   FlowValueConstants {
    // Data

    /** The opcode.
      */
    Opcode opcode;

    /** The positions of this instruction in the bytes array.
      */
    private int PC = 0;

    /** True if this instruction is reachable.
      */
    private boolean isReached = false;

    /** The next instruction in the list of instructions.
      */
    private Instruction next = null;

    /** The previous instruction in the list of instructions.
      */
    private Instruction prev = null;

    /** The symbolic state set when this instruction is visited.
      */
    FlowState in;

    /** The symbolic state set when this instruction is left.
      */
    FlowState out;

    // Inflate

    /** Inflate preamble macro for operations that check for null pointers.
      * Subclasses redefine this for specific null checks.
      */
    protected Identifier nullCheckPreambleMacro() {
       // Subclasses that report NullPointerCheck() get the checking macro. All others get the
       // asserting one.
       return (NullPointerCheck() ? RuntimeNames.checkIsNotNull
                                  : RuntimeNames.assertNotNull);
    }

    /** Inflate arguments.
      */
    protected Expression[] inflateArguments(CodeGenerator codeGen) {
	int arity = arity();
        ExpressionStack argumentExpressions = requiredOperands(codeGen, arity);
        collectTemps(arity, codeGen, argumentExpressions);
        addOperands(codeGen, argumentExpressions);
        return argumentExpressions.toArray();
    }

    /** Return an empty stack of the right size, possibly with some required
      * operands.
      */
    protected ExpressionStack requiredOperands(CodeGenerator codeGen,
					       int arity) {
	// The default starts with no fixed operands. Subclasses can return requiredOperandsContextArg
	// to put the context argument first.
	return requiredOperandsEmpty(arity);
    }

    /** Return an empty stack of the right size for adding temp arguments.
      */
    protected static ExpressionStack requiredOperandsContextArg(int size) {
	ExpressionStack argumentExpressions = new ExpressionStack(size);
	// The context argument occupies the first slot, so size must leave room for it plus the
	// collected temps.
	argumentExpressions.push(RuntimeNames.contextArgumentExpression);
	return argumentExpressions;
    }

    /** Return empty stack of the right size.
      */
    protected static ExpressionStack requiredOperandsEmpty(int size) {
        return new ExpressionStack(size);
    }

    /** Collect arguments on stack.
      */
    protected void collectTemps(int arity,
                                CodeGenerator codeGen,
                                ExpressionStack argumentExpressions) {
        // Only logs a null in-state. The next line still dereferences in and will throw.
        if (null == in)
            System.out.println("-- collectTemps in= null: " + this);
        String flowString = in.getStackTypeString();
        // Walks only the top arity slots of the stack type string. A value may span several slots,
        // so i advances by that value's length and one argument is pushed per value, not per slot.
        // Example: arity 3 with a two-slot value then a one-slot value yields two arguments.
        for (int i = 0; i < arity;) {
            // Stack operands sit at the end of the type string. With length 5 and arity 3, i=0
            // maps to index 2.
            int index = flowString.length() - arity + i;
            int size = in.valueLength(index);
            argumentExpressions.push(
              codeGen.makeArgument(in.tempLocName(this, index, codeGen.getFlow())));
            i += size;
        }
    }

    /** Push the lvalue temp of the instruction as an argument.
      */
    protected static void addLvalueToOperands(Instruction h,
                                              CodeGenerator codeGen,
                                              ExpressionStack argumentExpressions) {
        argumentExpressions.push(codeGen.makeArgument(lvalueName(h, codeGen)));
    }

    /** Retrieve extra arguments into expressions. 
      */
    protected void addOperands(CodeGenerator codeGen,
			       ExpressionStack argumentExpressions){
    }

    /** Inflate.
      */
    public void inflate(CodeGenerator codeGen) {
        inflate(this, codeGen);
    }

    /** Inflate for C with mock.
      * Override this to do special inflation.
      */
    public void inflateCCode(CodeGenerator mock) {
        inflate(mock);
    }

    /** Inflate with lvalue.
      * If this instruction changes the JVM stack we need to capture the 
      * resulting value in a temp var.
      * Override this to send the constant operator name.
      */
    protected static void inflate(Instruction h,
                                  CodeGenerator codeGen) {
        // Arguments are inflated before the lvalue name is computed. Both read the in/out states
        // set during flow evaluation.
        Expression[] argumentExpressions = h.inflateArguments(codeGen);
        codeGen.inflateInstruction(h.lvalueName(codeGen),
				   h.operatorName(codeGen),
                                   argumentExpressions);
    }

    /** Inflate the null pointer check preamble. We insert
      * a check for null pointers if the instruction can generate
      * exceptions. This does not include array indices or arithmetic
      * specific cases.
      */
    protected void inflateNullCheckPreamble(CodeGenerator codeGen) {
        Expression[] argumentExpressions = inflateArguments(codeGen);
        // Only the first inflated argument is passed to the check macro. Callers need arity of at
        // least one, or the array access fails.
        codeGen.inflateVoidCallStatement(nullCheckPreambleMacro(),
                                        new Expression[]{argumentExpressions[0]});
    }

    /** Get operator name to use when calling ncomp runtime routine.
      */
    protected Identifier operatorName(CodeGenerator codeGen) {
        return operatorName(this, codeGen);
    }

    /** Get the constant mnemonic operator name.
      */
    protected static Identifier operatorName(Instruction h,
                                             CodeGenerator codeGen) {
        // The runtime routine name is the upper-cased mnemonic.
        return JTCRuntime.make(h.opcode.getMnemonicName().toUpperCase());
    }

    /** Test if instruction does null pointer check.
      */
    public boolean NullPointerCheck() { return false; }

    /** Get lvalue name for inflation. This will be a temp variable.
      */
    protected String lvalueName(CodeGenerator codeGen) {
        return lvalueName(this, codeGen);
    }

    /** Get lvalue name for inflation. This will be a temp variable.
      */
    protected static String lvalueName(Instruction h,
                                       CodeGenerator codeGen) {
        // Only opcodes that push a value get a temp to assign. Otherwise the lvalue is null and
        // the caller emits a plain call.
        boolean isSet = h.opcode.getPush() > 0;
        // The result slot is the stack height after popping the operands. With height 4 and arity
        // 2, the result lands in slot 2 of the out-state.
        int ret = h.in.height() - h.arity();
        return isSet ? h.out.lvalueTempLocName(h, ret, codeGen.getFlow()) : null;
    }

    /** Evaluate abstractly.
      * Merge or set current state as in-state. Try to
      * evaluate this instruction with current state as in-state.
      * @return Returns the resulting out-state.
      */
    public FlowState abstractEvaluate(DataFlowWalker walker){
	// isReached is set and in/out are rebuilt on every call. Calling this again on a reached
	// instruction re-merges the state rather than resetting it.
	eval(walker);
	return evalPropagateValuesOut(walker);
    }

    /** Main evaluation.
      */
    FlowState eval(DataFlowWalker walker){
	isReached(true);
	evalPropagateValuesIn(walker);
	// The pop count is checked against out, which is still a replica of the merged in-state here.
	// That stops evalPopAndPush from popping below an empty stack, and the flow is printed before
	// failing.
	if (opcode.getPop() > out.getStackSize()) {
            walker.getFlow().print();
	    throw new VerifyError("stack underflow: pc="+PC
                                  +" stack="+in.getStackTypeString()
                                  +" opcode="+opcode.getMnemonicName());
	}
        evalPopAndPush(walker);
	return out;
    }

    /**
     * A first visit adopts the walker's state. Later visits merge into the state already held, so
     * in accumulates all incoming paths.
     */
    protected void evalPropagateValuesIn(DataFlowWalker walker) {
	if (null == in)
	    in = walker.getJavaState();
	else
	    // if in && old_in then these must be equivalent (and not equal)
	    in.merge(walker.getJavaState());
	// For flow breakers the merged state is replaced by one that stops definition propagation.
	// This runs before out is copied, so out inherits it.
	if (isFlowBreaker(walker)) {
	    if (Debug.instruction) System.out.print("\n<-FLOW BREAKER");
	    in = in.replicateStopDefinitionPropagation();
	}
	// out starts as a separate replica of in so that the pushes and pops in evalPopAndPush leave
	// the in-state intact.
	out = in.replicate();
    }

    /** Opcode dependent. Redefined by subclasses.
      */
    protected void evalPopAndPush(DataFlowWalker walker) {
	out.push(opcode);
    }

    /** Opcode dependent. Override this in classes with a stack operand.
      * Set out to in when pushing or popping a value.
      */
    protected FlowState evalPropagateValuesOut(DataFlowWalker walker) {
	return out;
    }

    /** Redefined by subclasses that clone the data flow state when executing.
      */
    boolean hasImplicitFlow() {
        return true;
    }

    /** Replication of data flow state is stopped for instructions that
      * have implicit control flow, or have multiple alternative inputs
      * to flow values, which arrive along seperate control flow.
      */
    protected boolean isFlowBreaker(DataFlowWalker walker){
	return false;
    }

    // Inspection

    /** Redefined for subclasses.
      * Return true if this instruction is a jump target. This defines
      * a symbolic label in the code.
      */
    public boolean isJumpTarget() { return false; }

    /** Redefined for subclasses.
      * Return true if this instruction is a jump target for
      * anInstruction. This defines a symbolic label in the code.
      */
    public boolean isJumpTargetFor(Instruction anInstruction) {
        // Matches by PC only, not by identity.
        return isJumpTarget() && getPC() == anInstruction.getPC();
    }

    int getOpcodeNumber() { return opcode.value; }

    /** Get PC offset in the method.
      */
    public int getPC() { return PC; }

    public void setPC(int newPC) { PC = newPC; }
    
    /** Return arity of this instruction.
      */
    protected int arity() {
	return opcode.getPop();
    }

    /** Return the name to use for a label or null if none.
      * This name serves as the label in C if needed.
      */
    protected String makeLabelName() {
        if (isJumpTarget()) {
            // Labels are named by PC, so at most one label per PC keeps the names unique.
            return "L" + PC;
        }
        return null;
    }


    /** When walking on the flow graph, this instruction may be marked
      * as isReached when execution reaches it.
      */
    public boolean isReached() {
        return isReached;
    }

    /** When walking on the flow graph, this instruction may be marked
      * as isReached when execution reaches it.
      */
    public void isReached(boolean reached) {
        isReached = reached;
    }

    /**
     * Test if in Flow state of iinput matches Flow state
     * of instruction input in stack.
     */
    boolean isOnMerge(DataFlowWalker walker) {
        if (Debug.merge) {
            if (isReached()) {
                if (Debug.test1) {
                    Vector returnStack = (in.getPrevJsrReturnStack());
	  	    Vector flowStack = (walker.getInstructionStack());
	   	    System.out.print("\n-- in(state):"+in + " size:"+returnStack.size());
	   	    System.out.print("\n-- flow(state):"+walker.getJavaState() + " size:"+flowStack.size());
		    if (returnStack.size() > 0 && flowStack.size() > 0)
		       System.out.print("\n-- stack equal:"+(returnStack.lastElement() == flowStack.lastElement()));
		}
	        // The reached instruction counts as already merged only when its in-state equals the
	        // walker's current state. Otherwise it must be evaluated again.
	        if (in.equals(walker.getJavaState())) {
		    if (Debug.instruction) System.out.print("\n-- isOnMerge: equal, now stop. equal:"+(++Debug.instructionEqual) + " notEqual:"+Debug.instructionNotEqual);
		    return true;
		}
                else {
		    if (Debug.instruction) System.out.print("\n-- isOnMerge: not equal, re-evaluate. equal:"+Debug.instructionEqual + " notEqual:"+(++Debug.instructionNotEqual));
		    return false;
                }
	    }
	}
	else
	   return isReached();

        return false;
    }

    // Linking

    /** Insert a jump target label before instruction.
      * If forwardJumpTarget is non-null and lies after this instruction,
      * the label is a backward jump target; otherwise a plain jump target.
      */
    public Instruction prependLabel(Instruction forwardJumpTarget) {
        Instruction pre = getPrev();
	// Label.
        Instruction label = ((forwardJumpTarget != null) && getPC() < forwardJumpTarget.getPC() ?
                             (Instruction)new BackwardJumpTarget(getPC()) :
                             (Instruction)new JumpTarget(getPC()));
        // getPrev() must be non-null here; an instruction at the head of the list cannot take a
        // label.
        pre.setNext(label);
        label.setPrev(pre);
        label.setNext(this);
        setPrev(label);
        return label;
    }

    /** Get jump target label before instruction. Returns the preceding
        instruction if it is already a jump target at the same PC,
        otherwise prepends a new label as prependLabel does.
      */
    public Instruction getLabel(Instruction forwardJumpTarget) {
        // Check prev.
        Instruction pre = getPrev();
        // Reuses an existing label at the same PC so that repeated requests do not stack several
        // labels before one instruction.
        if (pre.isJumpTarget() && pre.getPC() == getPC()) {
            return pre;
         }
         return prependLabel(forwardJumpTarget);
    }

    public Instruction getLabel() { return getLabel(null); }

    public Instruction getNext() { return next; }

    /** Default version returns the following instruction.
      */ 
    public Instruction getNextToInflate() { return getNext(); }

    public void setNext(Instruction i) {
        next = i;
    }
    /** Add new as the following instruction, i.e. insert current
        and after this instruction, and before the original following
        instruction.
      */
    public void setNextAsInsert(Instruction newInstruction) {
        // Requires a following instruction, because getNext() is dereferenced. It cannot append at
        // the tail.
        newInstruction.setNext(getNext());
        getNext().setPrev(newInstruction);
        newInstruction.setPrev(this);
        setNext(newInstruction);
    }

    public Instruction getPrev() { return prev; }

    public void setPrev(Instruction i) {
        prev = i;
    }

    /** Is the current instruction currently part of a list?
      */
    public boolean isAttached() {
        // Both links are required, so the list ends count as not attached.
        return getPrev() != null && getNext() != null;
    }

    /** Detach this instruction. Remove pointer to next, set prev of next.
      * See setNext.
      */
    public void detach() {
        // Neighbours are relinked around this instruction, but its own prev and next fields are
        // kept.
        Instruction pre = getPrev();
        Instruction next = getNext();
        if (pre != null)
            pre.setNext(next);
        if (next != null)
            next.setPrev(pre);
    }

    // Printing

    /// Get auxillary push constant. Redefine in subclasses.
    String getPushValue() {
        return opcode.getPushValue();
    }

    protected void mockC_emitLabel() {
        if (isJumpTarget())
            System.out.print("\n  L"+PC+":");
    }

    // Printing

    public void mockC(InstructionFlow flow) {
        mockC_emitLabel();
        int height = in.height();
        boolean isSet = opcode.getPush() > 0;
        int arity = arity();
        // Mirrors lvalueName, using height minus arity as the result slot.
        System.out.print("\n    "+(isSet ? out.lvalueTempLocName(this, height-arity, flow) + " = " : "")+opcode.getMnemonicName().toUpperCase()+"(");
        mockC_args(arity, flow);
        mockC_primary(flow);
        System.out.print(");");
    }

    protected void mockC_args(int pop, InstructionFlow flow) {
        String flowString = in.getStackTypeString();
        // Same slot walk as collectTemps, so the printed argument list matches the inflated one.
        // The separator is omitted only before the first value.
        for (int i = 0; i < pop;) {
            int index = flowString.length() - pop + i;
            int size = in.valueLength(index);
            System.out.print(((i==0) ? "" : ", ")+
                             in.tempLocName(this, index, flow));
            i += size;
        }
    }

    protected void mockC_primary(InstructionFlow flow) {
    }

    public String toString() {
      if (Debug.instructionverbose)
        return "\n "+(isReached() ? "r " : "  ")+Utilities.padLeft(""+PC,3,' ')+" "+
          (isJumpTarget() ? Utilities.padRight("L"+PC+":",5,' ') : "     ")+" "+
          ((in==null) ? "" : in.toString(FlowState.getMaxStackHeight(), FlowState.getMaxFrameHeight()))+" "+
          (opcode.getMnemonicName())+
          (Debug.instructionlong ?
           "\n   "+Utilities.padLeft("", 3, ' ')+" "+
           (isJumpTarget() ? Utilities.padRight("  ", 5, ' ') : "     ")+" "+
           ((out==null) ? "" : out.toString(FlowState.getMaxStackHeight(), FlowState.getMaxFrameHeight()))+" "+
           (opcode.getMnemonicName()) : "");

      else
        return "\n  "+(isReached() ? "r " : "  ")+Utilities.padLeft(""+PC,3,' ')+" "+
          (isJumpTarget() ? Utilities.padRight("L"+PC+":",5,' ') : "     ")+" "+
          Utilities.padRight(((in==null) ? "" : in.getStackTypeString()),FlowState.getMaxStackHeight(),'.')+" "+
          (opcode.getMnemonicName());
    }

    // Construction

    Instruction() {
    }

    /** Make the opcode.
      */
    Instruction(int pos, String signature, String x) {
        // Short form for opcodes that pop one value and push one value.
        this(pos, 1, 1, signature, x);
    }

    Instruction(int pos, int pop, int push, String signature, String x) {
        super();
        opcode = new Opcode(pos, x, OpcodeSignature.make(push, signature), pop);
    }

    Instruction cloneNew() {
        Instruction clone = null;
        try {
            clone = (Instruction)clone();
        } catch(CloneNotSupportedException e) {
            // The catch is not expected to be reached because the class implements Cloneable. On
            // failure, null is returned after the error is reported.
            Utilities.error("can not clone");
        }
        return clone;
    }

    // Read / Write

    Instruction extract(ByteCode code) {
        // PC is taken before advancing, so it is the offset of the opcode byte. This default
        // consumes only that single byte.
        PC = code.getPc();
        code.advance(1);
        return this;
    }

    void walk(InstructionFlowWalker walker) {
    }

    static Instruction readNextInstruction(ByteCode code, Instruction previous){
        // The factory picks the subclass from the current opcode byte, and extract then reads the
        // instruction's bytes and advances the code position.
        return InstructionFactory.make(code.getCurrentOpcode(), previous).extract(code);
    }
}
