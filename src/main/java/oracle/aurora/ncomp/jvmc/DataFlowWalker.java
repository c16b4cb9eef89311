/*
 * Walks a method's instruction list, evaluating each instruction against an abstract Java state
 * and following branches by spawning copies of the walker. A walk runs forward until an
 * instruction reports a merge or has no implicit fall-through. With Debug.dataflowwalkerbfs set,
 * spawned walkers go into a static queue shared by every walker and are drained breadth-first;
 * otherwise each branch is walked depth-first by recursion. Spawned walkers get a replicated state
 * but share one instruction stack.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Stack;

import oracle.aurora.ncomp.java.CompilerError;

class DataFlowWalker implements InstructionFlowWalker {

    //-----------------------------------------------------------
    //  Constructor
    //-----------------------------------------------------------

    DataFlowWalker(InstructionFlow flow, FlowState js)
    {
            this.flow = flow;
            javaState = js;
    }


    /**
     * Static nesting counter read only by debug output; depth-first runs raise it around each
     * nested walk.
     */
    public static int spawnId = 0;

    private Instruction instructionTo = null;
    /**
     * Static, so the queue is shared by all walkers and all flows.
     */
    private static Queue flowQueue = new Queue();


    //-----------------------------------------------------------
    //  Instruction stack operation
    //-----------------------------------------------------------

    private Stack instructionStack = new Stack();

    public void pushInstructionStack(Instruction i) { instructionStack.push(i); }

    public Instruction popInstructionStack() {
      return (Instruction)instructionStack.pop();
    }

    public Instruction lastInstructionStack() {
      return (Instruction)instructionStack.lastElement();
    }

    public Stack getInstructionStack() { return instructionStack; }

    public String getInstructionStackToString()
    {
            return getInstructionStackToString(instructionStack);
    }

    public String getInstructionStackToString(Stack s)
    {
            String result="";
            // Lists each stacked instruction's pc followed by a space; a null entry aborts with a
            // CompilerError.
            for (int i=0; i < s.size(); i++) {
            	if (s.elementAt(i) == null) {
                    throw new CompilerError("test1 getInstructionStackToString i:"+i+" is null.");
                }
                Instruction instr = (Instruction)s.elementAt(i);
                result=result+instr.getPC()+" ";
            }

            return result;
    }


    //-----------------------------------------------------------
    //  Flow and state accessors
    //-----------------------------------------------------------

    private InstructionFlow flow;
    private FlowState javaState;

    public InstructionFlow setFlow(InstructionFlow f) { return flow = f; }

    public InstructionFlow getFlow() { return flow; }

    public FlowState setJavaState(FlowState s) { return javaState = s; }

    public FlowState getJavaState() { return javaState; }

    /**
     * The copy evaluates on a replica of this walker's state, while its instruction stack is this
     * same object, so pushes and pops are seen by both.
     */
    DataFlowWalker spawn() {
      DataFlowWalker nu = new DataFlowWalker(flow, javaState.replicate());
      nu.instructionStack = this.instructionStack;
      return nu;
    }

    private void showQueue()
    {
      System.out.print("\nInstruction queue: ");
      for(int i=0; i<flowQueue.size(); i++) {
      	DataFlowWalker dfw = (DataFlowWalker)flowQueue.elementAt(i);
      	System.out.print(dfw.instructionTo.getPC()+" ");
      }
      System.out.print(" spawnId:"+spawnId);
    }

    /**
     * Starts a walk at pc with a spawned copy; in breadth-first mode it enqueues the copy and
     * drains the whole shared queue, including entries left by other walks, before returning. The
     * start argument is not used.
     */
    public Instruction run(Instruction pc, Instruction start) {
	    if (Debug.dataflowwalkerbfs){
            	DataFlowWalker nu = this.spawn();
            	nu.instructionTo = pc;
		flowQueue.enqueue(nu);
		if (Debug.dataflowwalker) {
		   showQueue();
		   System.out.print("\nDEBUG: DataFlowWalker.spawn()+" + (++spawnId));
		   }
            	drainQueue();
		if (Debug.dataflowwalker) {
		   System.out.print("\nDEBUG: DataFlowWalker done spawn()-" + (spawnId--));
		   }
	    } else {
	        spawnId++;
            	DataFlowWalker nu = this.spawn();
            	nu.iterate(pc);
	        spawnId--;
	    }
            return pc;
    }

    private void drainQueue()
    {
	    // Size is re-read each pass, so walkers enqueued during a walk are drained too.
	    while (flowQueue.size() > 0) {
		DataFlowWalker df = (DataFlowWalker) flowQueue.dequeue();
		if (df == null)
		   throw new VerifyError( "error, (DataFlowWalker) df == null");
		df.spawn().iterate(df.instructionTo);
	    }
    }

    public void iterate()
    {
	    if (Debug.dataflowwalkerbfs) {
	    	instructionTo = flow.getInstructions();
            	flowQueue.enqueue(this);
	    	DataFlowWalker df;
		while(flowQueue.size() > 0){
		   	if (Debug.dataflowwalker) {
			   showQueue();
			   System.out.print("\nInstruction dequeue");
		  	}

          		df = (DataFlowWalker) flowQueue.dequeue();
			if (df == null)
			   throw new VerifyError( "error, (DataFlowWalker) df == null");

          		// Adopts the dequeued walker's state before spawning, so the new walker replicates
          		// that state.
          		this.setJavaState(df.getJavaState());
            	    	this.spawn().iterate(df.instructionTo);
		}
            }
	    else
	    	iterate(flow.getInstructions());
    }

    public void iterate(Instruction instrTo)
    {
        for (Instruction i = instrTo; i != null; i = i.getNext()) {
			if (Debug.dataflowspawnlevel)
			   System.out.print("\n-- Level:"+spawnId+" returnStack:"+getInstructionStackToString());
            // Stops before evaluating when the instruction reports a merge for this walker.
            if (i.isOnMerge(this))
                break;
            // State is replaced before walk, so branches spawned in walk copy the updated state.
            javaState = i.abstractEvaluate(this);
 	    if (Debug.dataflowwalker)
	    	System.out.print(i.toString()+"|dfw");
            i.walk(this);
            // Ends the path after an instruction with no fall-through; further successors are
            // reached only through what walk started.
            if (!i.hasImplicitFlow())
                break;
        }
    }

}
