package oracle.aurora.ncomp.jvmc;

/**
 * Stack instruction whose push value is always empty and which never ends a flow.
 */
class Pop extends StackInstruction {
  
  protected boolean isFlowBreaker(DataFlowWalker walker) { return false; }

  Pop(int popCount, int pushCount, String operationName) {
         // Passes an empty push value, so no value types are recorded for what it pushes.
         super(popCount, pushCount, "", operationName);
  }
  
// Nothing can be emitted by a Pop instruction.
public void inflate(CodeGenerator c) { }

protected void mockC_primary(InstructionFlow flow)
{
/* Do not do any tracking here!
 */
}
       
} /* End class Pop. */
