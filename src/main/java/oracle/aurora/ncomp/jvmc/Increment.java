package oracle.aurora.ncomp.jvmc;

/**
 * The 'iinc' instruction (opcode 132): adds a signed byte constant
 * to an int local variable.
 */

class Increment extends Instruction
{
  int variableIndex;		// index of the local variable
  int value;			// amount added to it

  Increment()
    {
    // Length 3 covers the opcode byte, the unsigned local index and the signed increment.
    opcode = new Opcode(132, "iinc", OpcodeSignature.make (0, ""), 3);
    }

  Instruction extract (ByteCode bc)
    {
    super.extract (bc);
    variableIndex = bc.ub1();
    // The increment is read signed, so it ranges from -128 to 127.
    value = bc.sb1();
    return this;
    }

  public String toString()
    { 
    return super.toString()+ " "
	  + variableIndex
	  + " "
	  + value;
    }

  /**
   * Always treated as a flow breaker, ending the current data flow segment at this instruction.
   */
  protected boolean isFlowBreaker(DataFlowWalker flow)
    { return true; }

  public void mockC(InstructionFlow f)
    {
    mockC_emitLabel();
    // An increment of 1 prints as "++"; any other value, including negatives, prints as "+=
    // value".
    if (value == 1) System.out.print("\n    " +
				     Utilities.VariableName("i", variableIndex, f)+
				     "++;");
    else System.out.print("\n    " +
			  Utilities.VariableName("i", variableIndex, f)+
			  " += " +
			  value + 
			  ";");
    }

  public void inflate(CodeGenerator f)
    {
    f.inflateInstructionIncrement(Utilities.VariableName("i", variableIndex, f.getFlow()), value);
    }
}
