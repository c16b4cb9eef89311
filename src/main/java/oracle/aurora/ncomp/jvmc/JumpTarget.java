/*
 * Represents a branch destination in a method's instruction flow. It carries a PC, reports itself
 * as a jump target and a flow breaker, and emits a C label when inflated. The label name is either
 * set explicitly or built lazily from the opcode's operator name and the PC.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

class JumpTarget extends FlowNode {
  /**
   * Shared by every target made with the PC-only constructor; named targets get their own opcode.
   */
  protected static Opcode jumpTargetOpcode =
    new Opcode(0, "JumpTarget", OpcodeSignature.make(0, ""), 1,
	       new InstructionTargetForm("JUMP_TARGET"), "L");

  JumpTarget () {
    super(); }

  JumpTarget (int pc) {
    super();
    opcode= jumpTargetOpcode;
    setPC(pc);
    return; }

  JumpTarget (int pc, String name) {
    super();
    opcode= new Opcode(0, "JumpTargetNamed",
                       OpcodeSignature.make(0, ""), 1,
		       new InstructionTargetForm("JUMP_TARGET"), name);
    setPC(pc);
    setLabelName (Identifier.lookup (name));
    return; }

  public boolean isJumpTarget () {
    return true; }

  protected boolean isFlowBreaker (DataFlowWalker flow) {
    return true; }

  /**
   * The label name of this jump target; computed lazily
   * when not set explicitly.
   * */

  private Identifier labelName= null;

  public void setLabelName (Identifier labelName) {
    this.labelName= labelName; }

  public Identifier getLabelName () {
    // Computed once and then cached, so only setLabelName can change it afterwards; a target at PC
    // 42 gets the operator name followed by 42.
    if ( labelName == null ) {
      labelName= computeLabelName(); }
    return labelName; }

  protected Identifier computeLabelName () {
    return Identifier.lookup (opcode.getOperatorName() + getPC()); }

  /**
   * Return the label for the jump target, or null if no label
   * is required.
   * */

  protected String makeLabelName() {
    return getLabelName().toString(); }

  public void inflate (CodeGenerator g) {
    String name= makeLabelName();
    // The null check lets an override of makeLabelName suppress the label.
    if (name != null) {
      g.inflateInstructionAsLabel (name); }
    return; }


}
