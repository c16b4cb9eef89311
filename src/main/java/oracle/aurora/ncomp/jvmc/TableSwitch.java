package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.CaseStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * The operands are aligned to a 4-byte boundary. They consist of a default offset, the low and
 * high keys, and then one offset for each key from low to high. All are signed 4-byte values.
 */
class TableSwitch extends Switch {
  /**
   * The smallest and the largest key.
   * */
  int low, high;
  /**
   * Targets of the keys low, low+1, ... high.
   * */
  Instruction[] target;

  TableSwitch () {
    super(170, "tableswitch"); }


  Instruction extract (ByteCode bci) {
    super.extract (bci);
    // Skip padding up to a 4-byte boundary.
    while ( (( bci.getPc() ) & 3) != 0 ) {bci.ub1(); }
    jumpDefault= new JumpTarget (bci.sb4());
    low= bci.sb4();
    high= bci.sb4();
    target = new Instruction [high-low+1];
    for (int i= 0; i < target.length; i++) {
      target[i]= new JumpTarget (bci.sb4()); }
    return this; }

  public void walk (InstructionFlowWalker flow) {
    jumpDefault= flow.run (jumpDefault, this);
    for (int i= 0; i < target.length; i++) {
      target[i]= flow.run (target[i], this); }
    return; }

  protected String toString_primary (int level) {
    StringBuffer buffer= new StringBuffer();
    for (int i=0; i<target.length; i++) {
      buffer.append ("\n"+Utilities.padRight ("", level, ' ')
		     +"  "+"case "+(low+i)+": goto L"+
		       target[i].getPC()+";"); }
    return buffer.toString(); }

  /**
   * Build the jtc compatible IL body list
   * to represent the slots.
   *
   * */

  protected Statement[]  inflateBody (CodeGenerator g) {
    // Each key takes two slots, a case label and its goto, plus two for the default.
    Statement[] body= new Statement[2*(target.length+1)];
    int i= 0;
    for (i= 0; i < target.length; i++) {
      body[2*i]= new CaseStatement(0, Syntax.make (low+i));
      body[2*i+1]= g.makeGoto (target[i].makeLabelName(), target[i].getPC()); }
    body[2*i]= new CaseStatement (0, null);
    body[2*i+1]= g.makeGoto (jumpDefault.makeLabelName(), jumpDefault.getPC());
    return body; }


  }
