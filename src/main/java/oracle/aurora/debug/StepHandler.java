/*
 * Carries out debugger step requests on a dedicated thread. Requests pass through StepRequest to
 * run, which dispatches to step-out, line-step or single-instruction logic; each resumes the
 * debuggee and blocks in waitForBreak until notifyBreak or notifyException hands over an event.
 * Line steps look up the current line's pc range, single-step instructions, and run over calls or
 * returns by planting temporary breakpoints, comparing stack traces to decide when the line is
 * left. The event and flag fields are reset by each waitForBreak and read right after it. Every
 * finished step reports a breakpoint or exception to the remote debugger.
 */
package oracle.aurora.debug;

import java.io.IOException;

import oracle.aurora.vm.ByteCodes;

class StepHandler extends Thread implements StepConstants, AgentConstants {
  private                 final int MIN_QUICK_OPCODE   = 0xF2;
  private                 final int MAX_QUICK_OPCODE   = 0xFF;

  private Agent            agent;
  private BreakpointHandler bkptHandler;
  private BreakpointQueue   event;
  /**
   * True only while waitForBreak is blocked; at other times the notify methods take no event and
   * return false.
   */
  private boolean           waitingForBreak    = false;
  private boolean           exceptionOccurred  = false;
  /**
   * Paired with exceptionOccurred: when false, the step loops treat the exception as something to
   * run past rather than a stop to report.
   */
  private boolean           userMustSeeException = false;
  /**
   * Set when a stop came from a breakpoint the step did not plant for itself; it ends a line step
   * early.
   */
  private boolean           hitUserBreak       = false;
  /**
   * True while a request is being carried out; requestStep clears it to cancel, which makes
   * waitForBreak throw InterruptedException.
   */
  private boolean           stepping           = false;

  StepHandler(Agent theAgent, BreakpointHandler theHandler) {
    super("Step handler");
    agent = theAgent;
    bkptHandler = theHandler;
  }

  // granularity: 1 = line, 0 = instruction; depth: 1 = into, 0 = over, 2 = out
  synchronized void stepThread(Thread t, boolean stepLine) {
    requestStep(stepLine? 1 : 0, 1, t);
  }

  synchronized void stepNextThread(Thread t) {
    requestStep(1, 0, t);
  }

  synchronized void stepOutThread(Thread t) {
    requestStep(0, 2, t);
  }

  private synchronized void requestStep(int granularity, 
                                        int depth, 
                                        Thread thread) {
    // If the step thread is blocked in waitForBreak, this notify wakes it with stepping false, so
    // it throws InterruptedException and run drops that step and takes the new request.
    if(stepping) {
      stepping = false;
      notify();
    }
    StepRequest.make(granularity, depth, thread);
  }

  synchronized boolean notifyBreak(BreakpointQueue queue) {     
    // An event is taken only while a step waits for it; returning false leaves it with the caller.
    if(waitingForBreak) {
      event = (BreakpointQueue)queue.clone();
      notify();
      return true;
    }
    return false;
  }

  synchronized boolean notifyException(BreakpointQueue queue, boolean userMustSee) {     
    if(waitingForBreak) {
      event = (BreakpointQueue)queue.clone();
      exceptionOccurred = true;
      userMustSeeException = userMustSee;
      notify();
      return true;
    }
    return false;
  }

  public void run() {
    try {
      agent.message("StepHandler enter run.");
      StepRequest request;

      for(;;) {
	try {
	  request = waitForRequest();
	  // depth 2 means step out whatever the granularity; otherwise granularity 1 is a line step
	  // with the given depth, and anything else is one instruction.
	  if(request.depth == 2) {
	    stepOut(request.thread);
	  } else if(request.granularity == 1) {
	    stepLine(request.depth, request.thread);
	  } else {
	    stepInstruction(request.thread);
	  }
	} catch(InterruptedException t) {
	  agent.message("Step interrupted");
	}
      }
    } finally {
      agent.message("StepHandler exit run.");
    }
  }

  private StepRequest waitForRequest() {
    StepRequest request;

    // stepping stays false while blocked in get, so a requestStep arriving now only queues its
    // request instead of signalling a cancel.
    stepping = false;
    request = StepRequest.get();
    stepping = true;
    return request;
  }

  synchronized void waitForBreak() throws InterruptedException {
    exceptionOccurred = false;
    event = null;
    waitingForBreak = true;
    agent.message("waiting for break...");
    wait();
    waitingForBreak = false;
    if(!stepping) {
      throw new InterruptedException();
    }
    if(exceptionOccurred) {
      agent.suspendAllThreads();
    }
  }

  /**
   * Indexed by opcode value 0 to 255; true for the standard JVM jump, subroutine, switch, throw
   * and return opcodes marked below.
   */
  private static boolean [] branchMap;
  static {
      branchMap = new boolean[256];
      for(int i=0; i<branchMap.length; i++) {
          branchMap[i] = false;
      }
      branchMap[0xA7] = true;   // GOTO
      branchMap[0xC8] = true;   // GOTO_W
      branchMap[0x99] = true;   // IFEQ
      branchMap[0xC6] = true;   // IFNULL
      branchMap[0x9B] = true;   // IFLT
      branchMap[0x9E] = true;   // IFLE
      branchMap[0x9A] = true;   // IFNE
      branchMap[0xC7] = true;   // IFNONNULL
      branchMap[0x9D] = true;   // IFGT
      branchMap[0x9C] = true;   // IFGE
      branchMap[0x9F] = true;   // IF_ICMPEQ
      branchMap[0xA0] = true;   // IF_ICMPNE
      branchMap[0xA1] = true;   // IF_ICMPLT
      branchMap[0xA3] = true;   // IF_ICMPGT
      branchMap[0xA4] = true;   // IF_ICMPLE
      branchMap[0xA2] = true;   // IF_ICMPGE
      branchMap[0xA8] = true;   // JSR
      branchMap[0xC9] = true;   // JSR_W
      branchMap[0xA9] = true;   // RET
      branchMap[0xAB] = true;   // LOOKUPSWITCH
      branchMap[0xAA] = true;   // TABLESWITCH
      branchMap[0xBF] = true;   // ATHROW
      branchMap[0xAC] = true;   // IRETURN
      branchMap[0xAD] = true;   // LRETURN
      branchMap[0xAE] = true;   // FRETURN
      branchMap[0xAF] = true;   // DRETURN
      branchMap[0xB0] = true;   // ARETURN
      branchMap[0xB1] = true;   // RETURN
  }
  private boolean isInvokeOpcode(int opcode) {
    return ByteCodes.opcInvokes[opcode];
  }
  private boolean isBranchOpcode(int opcode) {
    return branchMap[opcode];
  }
  private boolean isReturnOpcode(int opcode) {
    return (opcode == 0xB1) || (opcode == 0xB0) || (opcode == 0xAC) || (opcode == 0xAD) || (opcode == 0xAE) || (opcode == 0xAF);
  }

  private int getAbsolutePC(StackFrame sf, 
                            int relativePC) throws NoSuchMethodException {
    // The method is found by matching name and signature because its slot is what method2pc takes
    // to produce basePC; add2pc then offsets that by relativePC.
    int slot = -1;
    Field[] methods = agent.getMethods(sf.clazz);
    for(int i = 0; i < methods.length; i++) {
      if(sf.methodName.equals(methods[i].name) &&
	 sf.methodSignature.equals(methods[i].signature)) {
	slot = methods[i].slot;
	break;
      }
    }
    if(slot == -1) {
      throw new NoSuchMethodException("Could not find method " + 
				      sf.methodName +
				      sf.methodSignature +
				      " in class " + 
				      sf.clazz.getName());
    }
    int basePC = agent.method2pc(sf.clazz, slot);
    return agent.add2pc(basePC, relativePC);
  }
  private int getReturnPC(StackFrame frame, Thread t) {
    // The instruction after the caller frame's call serves as the return address.
    return agent.nextpc(frame.pcAbsolute, t);
  }

  private StackFrame[] getCurrentStackTrace(Thread t) {
    // Index 0 is the innermost frame and count-1 the outermost; countStackFrames expects the
    // thread to be suspended and otherwise throws IllegalThreadStateException, which the step
    // methods catch.
    int count = t.countStackFrames();
    StackFrame[] frames = new StackFrame[count];

    for(int i=0; i<count; i++) {
      frames[i] = agent.getStackFrame(t, i);
    }
    return frames;
  }

  private boolean frameEquals(StackFrame f1, StackFrame f2, 
                               boolean comparePC) {
    return (!comparePC || f1.pc == f2.pc) &&
      f1.lineno == f2.lineno &&
      f1.methodName.equals(f2.methodName) &&
      f1.methodSignature.equals(f2.methodSignature) && 
      f1.clazz == f2.clazz;
  }

  /*
    If the "start" is within the same stack frame or subframes of the
    current stack, then we are still executing in the line (e.g. a
    recursive call hits the same line, or recursive methods are being
    executed).
  */
  private boolean isExecutingLine(StackFrame startStack[],
                                  StackFrame currentStack[]) {
    int offset; // a fixed offset into the child stack

    // offset counts frames pushed since the start, so start frame i lines up with current frame
    // i+offset; e.g. start length 3 and current length 5 give offset 2, compare start[0] with
    // current[2], and ignore the two callees current[0] and current[1].
    offset = currentStack.length - startStack.length;
    
    if(offset < 0) {
      return false;  // across a stack boundary - definitely a different line.
    }

    boolean comparePC = false;

    // the top frame may have moved on within the line; the callers' pcs must not have.
    for(int i=0; i < startStack.length; i++) { 
      if(!frameEquals(startStack[i], 
		      currentStack[i+offset],
		      comparePC)) {
	agent.message("stacks don't match at level " + i + " " +
                      startStack[i].lineno + "-" +
                      currentStack[i+offset].lineno + " " +
	              startStack[i].methodName + "-" +
                      currentStack[i+offset].methodName + " " +
	              startStack[i].clazz + "-" +
                      currentStack[i+offset].clazz );
	return false;
      }
      comparePC = true;  // from the next frame on, we'll check the PC too
    }

    return true;
  }

  /*
    Compares equality of stacks
  */
  private boolean isWithinLine(StackFrame startStack[],
                               StackFrame currentStack[]) {
    // For stepping into, any call or return changes the depth and so ends the line; only at equal
    // depth does the frame comparison decide.
    if(currentStack.length != startStack.length) {
      return false;
    } 
    return isExecutingLine(startStack, currentStack);
  }

  /*
    Runs over a set method calls and activation records to the 
    desired location.
  */
  private StackFrame[] runOnceTo(int targetPC, Class targetClass, Thread targetThread)
    throws IOException, NoSuchMethodException, InterruptedException 
  {
      StackFrame[] currentStack = null;

      hitUserBreak = false;

      // An existing breakpoint at targetPC is left alone and never deleted below, and reaching it
      // counts as a user break.
      boolean userBreakWasSet = bkptHandler.the_bkptHash.containsKey(new Integer(targetPC));
      int currentPC = 0;
      try {
	  if(! userBreakWasSet) {
	      bkptHandler.addBreakpoint(targetClass, targetPC, 2, null);
	      BreakpointSet bkpt = (BreakpointSet)(bkptHandler.the_bkptHash.get(new Integer(targetPC)));
	      bkpt.setThread(targetThread);
	  } else {
	      agent.message("run-to breakpoint already there, not setting");
	  }

	  // Each pass resumes the threads last suspended and blocks; an exception in another thread
	  // that the user need not see just resumes again, and any other stop ends the loop.
	  do {
	      agent.resumeLastSuspendedThreads();
	      waitForBreak();
	      
	      if(exceptionOccurred && !userMustSeeException &&
		 event.thread != targetThread) {
		  agent.message("run-to ignoring exception in another thread");
	      }
	      else {
		  // didn't find another exception.
		  break;
	      }
	  } while(true);
	  
	  // The trace comes from the thread that stopped, which may differ from targetThread when
	  // another thread hit a user breakpoint or raised an exception to show.
	  currentStack = getCurrentStackTrace(event.thread);
	  currentPC = currentStack[0].pcAbsolute;
      } finally {
	  // Remove breakpoint if we didn't put it in
	  if(! userBreakWasSet && 
	     bkptHandler.the_bkptHash.containsKey(new Integer(targetPC))) {
	      // Runs even when waitForBreak throws InterruptedException, so a cancelled step leaves no
	      // temporary breakpoint behind.
	      agent.message("removing run-to breakpoint");
	      bkptHandler.deleteBreakpoint(targetClass, targetPC);
	  }
      }

      // Was a user set breakpoint in the way?
      hitUserBreak = !exceptionOccurred && (userBreakWasSet || currentPC != targetPC);
      // hitUserBreak holds when there was no exception and either a breakpoint already stood at
      // targetPC or the stop came at another pc; e.g. a target of 500 reached at 480 counts as a
      // user break.
      if(hitUserBreak) {
	  agent.message("Hit a real user breakpoint.");
      }

      // Return the stack trace

      return currentStack;
  }

  private StackFrame[] runTo(int targetPC, Class targetClass, Thread targetThread, int targetStackLength)
    throws IOException, NoSuchMethodException, InterruptedException 
  {
      
      // Save the current pc in case we don't actually get anywhere.
      StackFrame[] startStack = getCurrentStackTrace(targetThread);

      // Loops until a stop is accepted: an exception the user need not see is run on to its catch
      // pc, and a recursive hit of targetPC is passed over; a user break, a shown exception or a
      // failed detour ends the loop.
      boolean done = false;
      StackFrame[] currentStack = startStack;

      while(!done) {
	  currentStack = runOnceTo(targetPC, targetClass, targetThread);
	  int currentPC = currentStack[0].pcAbsolute;
	  Thread currentThread = event.thread;

	  if(exceptionOccurred && !userMustSeeException) {

	      // an exception the user needn't see occurred;
	      // resume until the catch pc is reached.

	      int catchAddress = event.catch_pc;

	      agent.message("exception (" + event.exception + ") at " + 
			    currentPC + " (" + currentStack[0].pc + ")" +
			    " while running over, going to catch-pc = " + 
			    catchAddress);

	      currentStack = runOnceTo(catchAddress, currentStack[0].clazz, targetThread);

	      currentPC = currentStack[0].pcAbsolute;

	      // Didn't get to the desired pc? Something else intervened. Just stop.

	      if(currentPC != catchAddress) {
		  agent.message("couldn't get to catch pc");
		  done = true;
	      }

	      // oops, the catch didn't reposition the pc in the same
	      // line number sequence? Then it doesn't count. Just return
	      else if(!isExecutingLine(startStack, currentStack) ||
		      startStack.length == currentStack.length) {
		  // The loop goes on only when the handler sits in a frame deeper than the start that is
		  // still within the starting line; a catch at the start depth or outside the line ends
		  // the run.
		  agent.message("catch pc is not within line, stopping");
		  done = true;
	      }
	  }
	  // If we reached the desired pc without an intervening exception,
	  // then make sure we're in the same calling context.
	  else if(!exceptionOccurred && !hitUserBreak) {
	      // More frames than targetStackLength means targetPC was hit by a recursive activation;
	      // e.g. with targetStackLength 4, a hit at depth 6 resumes and a hit at depth 4 ends the
	      // run.
	      if(currentStack.length <= targetStackLength) {
		  done = true;
	      }
	      else {
		  agent.message("debuggee is recursing. continuing...");
	      }
	  } else {
	      done = true;
	  }
      }
      return currentStack;
  }

  /* Runs to the caller's frame (stack[1]); returns false if there is no caller
     to return to. */
  private boolean runToReturn(StackFrame[] stack, Thread t) 
    throws IOException, NoSuchMethodException, InterruptedException 
  {
      boolean ran = false;
      // Needs a caller frame; runTo then expects stack.length-1 frames, e.g. from 5 frames it runs
      // to stack[1] and stops once the trace is down to 4 or fewer.
      if(stack.length > 1) {
	  StackFrame returnFrame = stack[1];
	  int returnAddress = getReturnPC(returnFrame, t);
	  if(returnAddress != -1) {
	      agent.message("At " + stack[0].className + " line " + stack[0].lineno +
			    ": Stepping out from " + stack[0].pcAbsolute + " (relative=" + stack[0].pc + ")" +
			    " to " + returnFrame.className + 
			    "." + returnFrame.methodName +
			    " address " + returnAddress);
	      runTo(returnAddress, returnFrame.clazz, t, stack.length-1);
	      ran = true;
	  }
      }
      return ran;
  }

  private void notifyRemoteDebugger() throws IOException 
  {
      // Tell the remote debugger what happened
      if(exceptionOccurred && userMustSeeException) {
	  String errorText  = 
	      (event.catch_pc == 0 ? "Uncaught exception: " : "Exception: ");
	  String excText = 
	      agent.exceptionStackTrace(event.exception);
	  errorText = errorText.concat(excText);
  
	  agent.message("notify RemoteDebugger of exception: " + errorText);
	  synchronized(agent.asyncOutputStream) {
	      agent.asyncOutputStream.write(52);  
                                          // thread and message text follow
	      agent.writeObject(event.thread, agent.asyncOutputStream);
	      agent.asyncOutputStream.writeUTF(errorText);
	      agent.asyncOutputStream.flush();
	  }
      } else {
	  agent.message("notify RemoteDebugger of breakpoint");
	  synchronized(agent.asyncOutputStream) {
	      agent.asyncOutputStream.write(46);  // the thread that hit the breakpoint follows
	      agent.writeObject(event.thread, agent.asyncOutputStream);
	      agent.asyncOutputStream.flush();
	  }
      }
  }

  private synchronized void internalStepInstruction(Thread t)     
    throws InterruptedException 
  {
      try {
	  hitUserBreak = false;
      
	  // Each pass re-enables single-step and resumes; exceptions the user need not see are waited
	  // past, and the first other stop ends the loop.
	  do {
	      agent.setSingleStep(t, true);
	      agent.resumeLastSuspendedThreads();
	      waitForBreak();
	  } while(exceptionOccurred && ! userMustSeeException);
          // A breakpoint registered at the stop's pc marks the step as a user break, which ends a
          // line step.
          if (BreakpointHandler.the_bkptHash.get(new Integer(event.pc)) != null) {
	  	hitUserBreak = true;
	  }
      } catch(InterruptedException t1) {
	  // On cancellation single-step is switched off for t before rethrowing, so it is not left on
	  // by an abandoned step.
	  agent.setSingleStep(t, false);
	  throw t1;
      } catch(IllegalThreadStateException t2) {
	  agent.error("step failed: " + t2.getMessage());
	  throw t2;
      }
  }

  private synchronized void stepLine(int depth, Thread t) 
    throws InterruptedException 
  {
    if(!agent.systemThread(t)) {
      agent.message("next stepping " + t.getName());
      try {

	StackFrame[] startStack = getCurrentStackTrace(t);

	// Look up the pc range of the current line.

	LineNumber ln = agent.lineno2pc(startStack[0].clazz, startStack[0].lineno);

	// An unknown line or an endPC of -1 falls back to a single instruction step in the else
	// branch.
	if(ln != null && ln.endPC != -1) {

	    boolean segmentDone;
	    StackFrame[] currentStack = startStack;
	    int currentPC = currentStack[0].pcAbsolute;

	    do {
		// Single-step where possible; when stepping over, method calls
		// are run over to the corresponding return point

		// Now, inspect the instruction for call/return points
		int opcode = agent.peekSafely(currentPC);
		
		// Stepping over a call runs to the pc agent.nextpc gives for currentPC, in the current
		// frame's class, and accepts the stop only at the starting depth or shallower.
		if(isInvokeOpcode(opcode) && depth == 0) {   
		    int breakAddress = agent.nextpc(currentPC, t);
		    Class breakClass = currentStack[0].clazz;

		    agent.message("At " + currentStack[0].className + 
				  " line " + currentStack[0].lineno +
				  ": running from " + currentPC + " (relative=" + currentStack[0].pc + ", opcode="+opcode+") to " + breakAddress);
		    currentStack = runTo(breakAddress, breakClass, t, startStack.length);
		    currentPC = currentStack[0].pcAbsolute;
		}
		else {
		    boolean ranToReturn=false;

		    // Stepping over a return runs to the caller instead; ranToReturn stays false with no
		    // caller or when stepping into, and then one instruction is stepped.
		    if(isReturnOpcode(opcode) && depth == 0) {
			ranToReturn = runToReturn(currentStack, t);
		    }

		    if(ranToReturn) {
			currentStack = getCurrentStackTrace(event.thread);
			currentPC = currentStack[0].pcAbsolute;
		    }
		    else {
			agent.message("At " + currentStack[0].className + 
				      " line " + currentStack[0].lineno +
				      ": stepping from " + currentPC + " (relative=" + currentStack[0].pc + ", opcode="+opcode+")");

			internalStepInstruction(t);
			currentStack = getCurrentStackTrace(event.thread);
			currentPC = currentStack[0].pcAbsolute;

			// Was the step over method call missed?

			if(depth == 0 && startStack.length < currentStack.length &&
			   t == event.thread && !hitUserBreak &&
			   (!exceptionOccurred || !userMustSeeException)) {
			    
			    // What happened was the event's thread is now deeper in its stack. Run to
			    // return to see where we really are at.

			    if(!runToReturn(currentStack, t)) {
				agent.message("At " + currentStack[0].className + 
					      " line " + currentStack[0].lineno +
					      ": unexpectedly stepped into a method. Can't find a return address");
				break; // leave loop -  can't continue 						
			    } else {
				currentStack = getCurrentStackTrace(event.thread);
				currentPC = currentStack[0].pcAbsolute;
			    }
			}
		    }
		}

		// Stepping over: deeper frames still belong to the line
		if(depth == 0) {
		    // e.g. a start trace of 3 frames and a current one of 5 whose outer 3 match it, the
		    // first of those by line only, is still the same line.
		    segmentDone = !isExecutingLine(startStack, currentStack);
		}
		// or... stepping into: the stack must keep its depth
		else {
		    segmentDone = !isWithinLine(startStack, currentStack);
		}

		// Avoid processing a whole line if a user break is hit
		// or an uncaught exception is raised. 

		if((exceptionOccurred && userMustSeeException) ||
		   (hitUserBreak)) {
		    segmentDone = true;
		}
	    } while(!segmentDone);

	} else {
	    agent.message("no line information available, single-stepping.");
	    internalStepInstruction(t);
	}

	// Reached after every line-step outcome that did not throw, including the early break, so the
	// remote debugger learns where the thread stopped.
	notifyRemoteDebugger();

      } catch(IllegalThreadStateException t2) {
	  agent.error("next step failed: " + t2.getMessage());
      } catch(NoSuchMethodException t3) {
	  agent.error("next step failed: " + t3.getMessage());
      } catch(IOException t4) {
	  agent.error("next step failed: " + t4.getMessage());
      }
    }
  }

  private synchronized void stepInstruction(Thread t)     
      throws InterruptedException {
    // Threads that Agent.systemThread marks as the debugger's own are never stepped; the request
    // is dropped without a report.
    if(!agent.systemThread(t)) {
      agent.message("stepping " + t.getName());
      try {
	internalStepInstruction(t);
	notifyRemoteDebugger();
      } catch(IllegalThreadStateException t3) {
	agent.error("step failed: " + t3.getMessage());
      } catch(IOException t2) {
	agent.error("step failed: " + t2.getMessage());
      }
    }
  }

  private synchronized void stepOut(Thread t) 
    throws InterruptedException 
  {
    if(!agent.systemThread(t)) {
      agent.message("stepping out " + t.getName());
      try {

	StackFrame[] startStack = getCurrentStackTrace(t);
	boolean ranToReturn = runToReturn(startStack, t);
	if(!ranToReturn) {
	    agent.message("Unable to step out; single stepping");
	    hitUserBreak = false;
	    internalStepInstruction(t);
	}
	notifyRemoteDebugger();

      } catch(IllegalThreadStateException t2) {
	agent.error("step out failed: " + t2.getMessage());
      } catch(NoSuchMethodException t3) {
	agent.error("step out failed: " + t3.getMessage());
      } catch(IOException t4) {
	agent.error("step out failed: " + t4.getMessage());
      } 
    }
  }
}
