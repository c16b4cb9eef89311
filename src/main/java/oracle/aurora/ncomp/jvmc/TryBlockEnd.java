/*
 * Pseudo-instruction that marks where a try region ends in the instruction list and is inflated
 * into a call carrying the end PC and the begin PC. insert splices it before the end instruction.
 * setNextAsInsert keeps adjacent markers ordered so that inner tries close before outer ones.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

class TryBlockEnd extends TryFlow 
{
  private Instruction end;
  private TryBlockBegin begin;

  TryBlockEnd (Instruction end) {
    super("TryBlockEnd");
    // Anchors the marker to the first attached instruction at or after end. The marker starts
    // unreached until setPrev shows otherwise.
    setEnd(locateAttached(end));
    isReached(false);
  }
	
  public void setEnd(Instruction end) {
    this.end = end;
  }
    
  public Instruction getEnd() {
    return end;
  }

  public void setBegin(TryBlockBegin begin) {
    this.begin = begin;
  }

  public TryBlockBegin getBegin() {
    return begin;
  }

  /**
   * Reached only when the predecessor is reached and falls through; a preceding jump leaves it
   * unreached, which computeEndTryForm reads.
   */
  public void setPrev(Instruction prev) {
    super.setPrev(prev);
    Instruction p = getPrev();
    if (p.isReached() && p.hasImplicitFlow()) {
       isReached(true);
    }
  }

  public void insert() {
    Instruction endOfTry = getEnd();
    Instruction i = endOfTry.getPrev();
    // When the instruction before the end satisfies isJumpTargetFor(end), the marker goes in
    // before that instruction instead.
    if(i.isJumpTargetFor(endOfTry)) endOfTry = i;
    endOfTry.getPrev().setNextAsInsert(this);
    setPC(getPrev().getPC());
    in = getPrev().out;
    out = in;
  }

  public void setNextAsInsert(Instruction next) {
    if (next instanceof TryBlockEnd)
      setNextAsInsert((TryBlockEnd) next);
    else super.setNextAsInsert(next);
  }

  /**
   * Example: outer try begins at PC 10 and inner try at PC 20. Inserting the inner end after the
   * outer end gives 20 < 10 false, so it moves before the outer end.
   */
  public void setNextAsInsert(TryBlockEnd next) {
    if (isEnclosedBy(next))
      super.setNextAsInsert(next);
    else getPrev().setNextAsInsert(next);
  }

  protected boolean isEnclosedBy(TryBlockEnd tryBlock) {
    return tryBlock.getBegin().getBegin().getPC() < getBegin().getBegin().getPC();
  }

  public void inflate(CodeGenerator gen) {
    Expression[] es = new Expression[] {
      Syntax.make(getEnd().getPC()),
      Syntax.make(getBegin().getBegin().getPC())
    };       
    // The call name is the C++ form of the marker's mnemonic.
    gen.inflateVoidCallStatement(Identifier.lookup(JavaName.toCPP(opcode.getMnemonicName())), es);
  }
}
