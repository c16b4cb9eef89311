/*
 * Generates code for the statements inside one try region, bounded by the try's begin instruction
 * and the instruction before its end. The constructor links it to the enclosing generator.
 * makeGoto walks that chain so that a jump leaving one or more try regions becomes
 * JTC_CLEANUP_ON_TRY_AND_GOTO(levels, label), while a jump that stays inside becomes
 * JTC_GOTO(label). Returns first emit POP_LOCAL_CATCH_FRAMES.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

public class TryBlockFlowCodeGenerator extends CodeGenerator {
  private Instruction begin = null;
  private Instruction end = null;

  public Instruction getBegin() { return begin; }
  public Instruction getEnd()   { return end; }

  Statement makeGoto (String label, int targetPC) {
    Identifier id = Identifier.lookup("" +label);

    // How many outer PC's does this goto exceed?
    int levels = 0;
    // levels counts the generators in the chain, starting here, that place targetPC outside. A
    // target inside the outer try but outside this one stops at levels 1 when the outer generator
    // reports it as inside.
    CodeGenerator cgen = this;
    while (cgen != null && cgen.isOuterPC(targetPC)) {
      levels++;
      cgen = cgen.getOuter();
    }
    if (levels > 0) {
      ExpressionStack es = new ExpressionStack(2); 
      es.push(Syntax.make(levels));
      es.push(new IdentifierExpression(0, id));
      return new ExpressionStatement
        (0, new MethodExpression
          (0, null, Identifier.lookup("JTC_CLEANUP_ON_TRY_AND_GOTO"), es.toArray()));
    } else {
      ExpressionStack es = new ExpressionStack(1);
      es.push(new IdentifierExpression(0, id));
      return new ExpressionStatement
        (0, new MethodExpression(0, null, Identifier.lookup("JTC_GOTO"), es.toArray()));
    }
  }

  boolean isOuterPC (int pc) {
    int begin_pc = getBegin().getPC();
    // With begin 10 and end 30: PC 15 is inside, PC 31 is outside, and PC 10 is outside because
    // labelSamePC returns true here.
    return pc < begin_pc || pc > getEnd().getPC() ||
      (pc == begin_pc && labelSamePC(pc));
  }

  protected boolean labelSamePC(int pc) {
    System.out.println("-- labelSamePC " +pc);
    return true;
  }

  public TryBlockFlowCodeGenerator (CodeGenerator cgen, TryBlockBegin tbb) {
    this(cgen.getFlow());
    setBegin(tbb.getBegin());
    // end is the instruction just before tbb.getEnd().
    setEnd(tbb.getEnd().getPrev());
    setOuter(cgen);
  }

  public TryBlockFlowCodeGenerator(InstructionFlow flow) {
     super(flow);
  }

  void inflateInstructionBranch (Identifier id, Expression[] handles, Expression target,
                                 int targetPC) {
    // A conditional branch gets the same goto or cleanup form as an unconditional jump, guarded by
    // an if on the macro call id(handles).
    Statement _goto = makeGoto(target.toString(), targetPC);
    Statement stmt = new IfStatement
                       (0, new MethodExpression 
                              (0, null, id, 
				new ExpressionStack(1).push(handles).toArray()), _goto, null);
    getCode().push(stmt);
  }

  void inflateInstructionReturn (Identifier id, Expression[] handles) {
     inflateVoidCallStatement(JTCRuntime.make("POP_LOCAL_CATCH_FRAMES"), null);
     super.inflateInstructionReturn(id, handles);
  }

  public void setBegin(Instruction tryBegin) { begin = tryBegin; }
  public void setEnd(Instruction tryEnd)     { end = tryEnd; }

}
