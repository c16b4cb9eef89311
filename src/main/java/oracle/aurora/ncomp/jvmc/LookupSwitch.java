package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.CaseStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * The operands are aligned to a 4-byte boundary. They consist of a default offset, a pair count,
 * and then npairs key/offset pairs. All are signed 4-byte values.
 */
class LookupSwitch extends Switch {
  /**
   * Zero or more match-offset pairs.
   * */
  int npairs;
  /**
   * Test values, match keys.
   * */
  int[] test;
  /**
   * Targets, jump offsets.
   * */
  Instruction[] target;

  LookupSwitch () {
    super(171, "lookupswitch"); }


  Instruction extract (ByteCode bci) {
    super.extract (bci);
    // Skip padding up to a 4-byte boundary.
    while ( (( bci.getPc() ) & 3) != 0 ) {bci.ub1(); }
    jumpDefault= new JumpTarget (bci.sb4());
    npairs = bci.sb4();
    // A count of zero gives empty arrays, and only the default case is emitted.
    test = new int [npairs];
    target = new Instruction [npairs];
    for (int i= 0; i < npairs; i++) {
      test[i]= bci.sb4();
      target[i]= new JumpTarget (bci.sb4()); }
    return this; }

  public void walk (InstructionFlowWalker flow) {
    // flow.run may return a different node. Storing the result back keeps targets pointing at
    // resolved instructions.
    jumpDefault= flow.run (jumpDefault, this);
    for (int i= 0; i < npairs; i++) {
      target[i]= flow.run (target[i], this); }
    return; }

  protected String toString_primary (int level) {
    StringBuffer buffer= new StringBuffer();
    for (int i=0; i<npairs; i++) {
      buffer.append ("\n"+Utilities.padRight ("", level, ' ')
		     +"  "+"case "+test[i]+": goto L"+
		       target[i].getPC()+";"); }
    return buffer.toString(); }

  /**
   * Build the jtc compatible IL body list
   * to represent the slots.
   *
   * */

  protected Statement[]  inflateBody (CodeGenerator g) {
    // Each key takes two slots, a case label and its goto, plus two for the default. For example,
    // 3 pairs give 8 statements.
    Statement[] body= new Statement[2*(npairs+1)]; // An extra one for the default
    int i= 0;
    for (i= 0; i < npairs; i++) {
      body[2*i]= new CaseStatement(0, Syntax.make (test[i]));
      body[2*i+1]= g.makeGoto (target[i].makeLabelName(), target[i].getPC()); }
    // After the loop, i equals npairs, so these fill the last two slots.
    body[2*i]= new CaseStatement (0, null);
    body[2*i+1]= g.makeGoto (jumpDefault.makeLabelName(), jumpDefault.getPC());
    return body; }


  }
