/*
 * Turns one try region into nested JTC_ macro calls around the body statements it is given, and
 * appends the result as one compound statement to the code of the given CodeGenerator. The
 * constructor takes the handler list from the TryBlockBegin and checks whether every handler
 * begins by popping its exception; if so, each layout carries a JTC_TRY_DISCARDS_EXCEPTIONS call.
 * build then picks a layout: a single handler with catch type 0 becomes a try/finally, a single
 * typed handler becomes a one-class catch, and several handlers become a switch on handler_index
 * that jumps to each handler's label. All layouts close the body with the end-try macro that
 * getEndTryForm picks once from the reachability of the try's end.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Stack;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.CaseStatement;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SwitchStatement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.TrailingComment;

public class TryBlockBuilder {

  /**
   * Macro names used by this builder; endTry and the two NO_POP forms are alternatives, and
   * computeEndTryForm picks one of them.
   */
  static Identifier endTry = Identifier.lookup("JTC_END_TRY");
  static Identifier endTryNoPop = Identifier.lookup("JTC_END_TRY_NO_POP");
  static Identifier endTryNoPopMayBe = Identifier.lookup("JTC_END_TRY_NO_POP_MAYBE");
  static Identifier markAsExceptionDiscarding = Identifier.lookup("JTC_TRY_DISCARDS_EXCEPTIONS");

  CodeGenerator cgen;
  Statement[] body;
  TryBlockBegin tryBlockInfo;
  /**
   * ExceptionTableInfo entries taken from the TryBlockBegin; exactly one entry selects a
   * single-handler layout, any other count selects the switch layout.
   */
  java.util.Stack catchHandlers;

  private Identifier endTryForm = null;
  /**
   * Cached on the first call, so all three layouts and any repeated call share one end-try form.
   */
  public Identifier getEndTryForm() {
    if (endTryForm == null) endTryForm = computeEndTryForm();
    return endTryForm;
  }
  /**
   * JTC_END_TRY when the try's end is reached. Otherwise JTC_END_TRY_NO_POP, unless the last real
   * instruction before the end markers falls through; in that case the flow is printed for
   * inspection and the MAYBE form is returned.
   */
  protected Identifier computeEndTryForm () {
    Instruction end = tryBlockInfo.getEnd();
    if (!end.isReached()) {
      if(doubleCheckIsReached()) {
	System.out.println("*** questionable JTC_END_TRY_NO_POP in: " +cgen.getFlow().getMethod());
	cgen.getFlow().print(tryBlockInfo, end);
	return endTryNoPopMayBe;
      } else {
	return endTryNoPop;
      }
    }
    return endTry;
  }
  /**
   * Set only by analyzeExceptionUse; the statement stays null unless every handler starts with a
   * Pop.
   */
  private boolean doesNotUseExceptions = false;
  private Statement markAsExceptionDiscardingStmt;
  
  /**
   * Walks back from the try end past a run of TryBlockEnd markers, which occurs when several tries
   * close at the same place. It then asks whether the first other instruction lets control fall
   * through into the end.
   */
  private boolean doubleCheckIsReached() {
    Instruction end = tryBlockInfo.getEnd();
    Instruction instruction = end;
    // Skip back over the try block end markers
    while (instruction != null && instruction instanceof TryBlockEnd) {
      TryBlockEnd block_end = (TryBlockEnd) instruction;
      instruction = instruction.getPrev();
    }
    return instruction.hasImplicitFlow();
  }


  /**
   * catchHandlers must be assigned before analyzeExceptionUse, which reads it.
   */
  public TryBlockBuilder(CodeGenerator cgen, Statement[] body, TryBlockBegin tbi) {
    this.cgen = cgen;
    this.body = body;
    tryBlockInfo = tbi;
    catchHandlers = tbi.getCatchList();
    analyzeExceptionUse();
  }

  /**
   * Finds each handler's first instruction through the instruction map, which is indexed by PC; a
   * Pop there means the caught exception is dropped. The loop stops at the first handler that
   * starts some other way. With an empty list the loop never runs, and the try is still marked.
   * Example: handlers at PC 40 and PC 52 that both begin with pop give doesNotUseExceptions =
   * true.
   */
  private void analyzeExceptionUse() {
    boolean canAnalyze = true;
    Enumeration e = catchHandlers.elements();
    while (canAnalyze && e.hasMoreElements()) {
      ExceptionTableInfo handler = (ExceptionTableInfo) e.nextElement();
      int catchType = handler.getHandlerPc();
      Instruction catchInstruction = cgen.getFlow().getCode().getInstructionMap()[catchType];
      if (catchInstruction != null && catchInstruction instanceof Pop) {
        Pop pop = (Pop) catchInstruction;
	System.out.println("-- Popping handlerPc: " +catchType);
      } else canAnalyze = false;
    }
    if (canAnalyze) { // Every single exception handler just
                      // pops the exception off the stack
      System.out.println("-- TRY does not use exceptions: ");
      doesNotUseExceptions = true;
      // A macro call with no arguments, built once and pushed by whichever layout build chooses.
      ExpressionStack es = new ExpressionStack(0);
      markAsExceptionDiscardingStmt =
	new ExpressionStatement(0, new MethodExpression(0, null,
	  markAsExceptionDiscarding, es.toArray()));
    }
  }

  private boolean singleCatch() {
    return catchHandlers.size() == 1;
  }

  public void build() {
    if (singleCatch()) buildWithSingleCatchTarget();
    else buildWithMultipleCatchTarget();
  }

  /**
   * pop removes the only entry, so catchHandlers is empty afterwards; a second build would see
   * size 0 and take the multiple-handler path with no cases. Catch type 0 in a JVM exception table
   * matches any throwable, and this code emits that case as try/finally.
   */
  private void buildWithSingleCatchTarget() {
    ExceptionTableInfo handler = (ExceptionTableInfo) catchHandlers.pop();
    int catchType =  handler.getCatchType();

    if (catchType == 0) // A finally block, not a catch.
      buildTryFinally(handler);
    else buildTryCatchOne(handler, catchType);
  }

  private void buildTryCatchOne(ExceptionTableInfo handler, int catchType) {
    // Resolves catchType through the method's flow to the class's macro name, which becomes the
    // argument of JTC_PUSH_CATCH1.
    String className = Utilities.classMacroName(cgen.getFlow(), catchType);
    Identifier classIdent = Identifier.lookup("" +className);
    int catchPC = handler.getHandlerPc();
    // The label is "L" plus the handler PC, so handler PC 57 gives L57. When cgen is a
    // TryBlockFlowCodeGenerator, makeGoto may emit a cleanup-and-goto form instead of a plain
    // jump.
    Statement gotoCatch = cgen.makeGoto("L" +catchPC, catchPC);

    // The capacity of 11 matches the statements pushed below, in this order: define, discard mark,
    // blank, push class, try, body, end form, catch, jump to handler, blank, end.
    StatementStack stmts = new StatementStack(11);

    // JTC_DEFINE_TRY_CATCH(catch_number);
    ExpressionStack es1 = new ExpressionStack(1); es1.push(new IntExpression(1));
    // The argument 1 is the handler count, just as the multiple-handler layout passes the number
    // of classes.
    stmts.push(new ExpressionStatement (0, new MethodExpression (0, null,
                  Identifier.lookup("JTC_DEFINE_TRY_CATCH"), es1.toArray())));

    // JTC_TRY_DISCARDS_EXCEPTIONS, only set when no handler uses its exception
    stmts.push(markAsExceptionDiscardingStmt);

    // empty statement
    stmts.push(new ExpressionStatement(0, null));

    // JTC_PUSH_CATCH1(HotRodException)
    ExpressionStack es2 = new ExpressionStack(1); es2.push(new IdentifierExpression (0, classIdent));
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_PUSH_CATCH1"), es2.toArray())));

    // JTC_TRY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_TRY"), new ExpressionStack(0).toArray())));

    // { try block body }
    stmts.push(new CompoundStatement(0, new StatementStack(1).push(body).toArray()));

    // JTC_END_TRY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               getEndTryForm(), new ExpressionStack(0).toArray())));

    // JTC_CATCH
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_CATCH"), new ExpressionStack(0).toArray())));

    // goto catch_body_label;
    stmts.push(gotoCatch);

    // empty statement
    stmts.push(new ExpressionStatement(0, null));

    // JTC_END_TRY_CATCH
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_END_TRY_CATCH"), new ExpressionStack(0).toArray())));

    Statement stmt = new CompoundStatement (0, stmts.toArray());
    cgen.getCode().push(stmt);
  }

  /**
   * Same layout as the single catch without the class push; JTC_FINALLY comes before the jump to
   * the handler, giving the 10 statements the stack is sized for.
   */
  private void buildTryFinally(ExceptionTableInfo handler) {
    int catchPC = handler.getHandlerPc();
    Statement gotoCatch = cgen.makeGoto("L" +catchPC, catchPC);

    StatementStack stmts = new StatementStack(10);

    ExpressionStack es = new ExpressionStack(0);

    // JTC_DEFINE_TRY_FINALLY
    stmts.push(new ExpressionStatement (0, new MethodExpression (0, null,
                  Identifier.lookup("JTC_DEFINE_TRY_FINALLY"), es.toArray())));

    // JTC_TRY_DISCARDS_EXCEPTIONS, only set when no handler uses its exception
    stmts.push(markAsExceptionDiscardingStmt);

    // empty statement
    stmts.push(new ExpressionStatement(0, null));

    // JTC_TRY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_TRY"), new ExpressionStack(0).toArray())));

    // { try_body }
    stmts.push(new CompoundStatement(0, new StatementStack(1).push(body).toArray()));

    // JTC_END_TRY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               getEndTryForm(), new ExpressionStack(0).toArray())));

    // JTC_FINALLY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_FINALLY"), new ExpressionStack(0).toArray())));

    // goto catch_body_label;
    stmts.push(gotoCatch);

    // empty statement
    stmts.push(new ExpressionStatement(0, null));

    // JTC_END_TRY_FINALLY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_END_TRY_FINALLY"), new ExpressionStack(0).toArray())));
    Statement stmt = new CompoundStatement (0, stmts.toArray());
    cgen.getCode().push(stmt);
  }

  /**
   * Example: handlers for a class at PC 50 and for catch type 0 at PC 80 give
   * JTC_DEFINE_TRY_CATCH(2) and a switch whose case 0 jumps to L50 and whose case 1 (JTCATCH_ANY)
   * jumps to L80.
   */
  private void buildWithMultipleCatchTarget() {
    StatementStack caselist = new StatementStack(catchHandlers.size());
    Stack classes = new Stack();

    // Case numbers count up from 0 in enumeration order, the same order in which class names are
    // pushed onto classes.
    int handlercount = 0;
    Enumeration e = catchHandlers.elements();
    while (e.hasMoreElements()) {
      ExceptionTableInfo handler = (ExceptionTableInfo ) e.nextElement();
      int catchType = handler.getCatchType();

      // ---- The case labels, and their bodies
      String caseName = "JTCATCH_ANY";
      if (catchType != 0) { 
        caseName = Utilities.classMacroName(cgen.getFlow(), catchType);
      }
      classes.push(Identifier.lookup(caseName));

      Expression caseExpr = Syntax.make(handlercount);
      Statement stmt = new CaseStatement(0, caseExpr);
      // The trailing comment shows which class the numeric case stands for.
      stmt.setDocumentation(new TrailingComment(caseName));
      caselist.push(stmt);

      // Append the catch body goto statement
      int catchPC = handler.getHandlerPc();
      caselist.push(cgen.makeGoto("L" +catchPC, catchPC));
      handlercount++;
    }
    // The handler count, which is also the number of class names; three handlers give
    // JTC_DEFINE_TRY_CATCH(3).
    Expression con_multi = Syntax.make(classes.size());
    Statement[] cases = caselist.toArray();
    StatementStack pushCatchList = new StatementStack(1);
    // CodeGenerator fills pushCatchList with JTC_PUSH_CATCH calls built from the class names; they
    // are emitted ahead of JTC_TRY.
    CodeGenerator.pushAggregatedMacroCalls(pushCatchList,
		         classes, 3,  "JTC_PUSH_CATCH");
    Statement[] push_catch_calls = pushCatchList.toArray();

    StatementStack stmts = new StatementStack(10);

    // JTC_DEFINE_TRY_CATCH(number_of_handlers)
    ExpressionStack es1 = new ExpressionStack(1); es1.push(con_multi);
    stmts.push(new ExpressionStatement (0, new MethodExpression (0, null,
                  Identifier.lookup("JTC_DEFINE_TRY_CATCH"), es1.toArray())));

    // JTC_TRY_DISCARDS_EXCEPTIONS, only set when no handler uses its exception
    stmts.push(markAsExceptionDiscardingStmt);

    // empty statement
    stmts.push(new ExpressionStatement(0, null));

    // JTC_PUSH_CATCH calls for all handler classes
    stmts.push(push_catch_calls);

    // JTC_TRY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_TRY"), new ExpressionStack(0).toArray())));

    // { try_body }
    stmts.push(new CompoundStatement(0, new StatementStack(1).push(body).toArray()));

    // JTC_END_TRY
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               getEndTryForm(), new ExpressionStack(0).toArray())));

    // JTC_MULTI_CATCH(handler_index);
    ExpressionStack es2 = new ExpressionStack(1); es2.push(new IdentifierExpression(0, Identifier.lookup("handler_index")));
    // JTC_MULTI_CATCH receives the identifier handler_index, and the switch below reads that same
    // name to choose a case.
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                              Identifier.lookup("JTC_MULTI_CATCH"), es2.toArray())));

    // CASE: 
    //  JTCATCH_ANY: goto catch_body_label
    //  JTCATCH_THROWABLE: goto throwable_body_label
    stmts.push(new SwitchStatement(0,
                                                 new IdentifierExpression (0, Identifier.lookup("handler_index")),
	                                         new StatementStack(1).push(cases).toArray()));

    // JTC_END_TRY_CATCH
    stmts.push(new ExpressionStatement(0, new MethodExpression(0, null,
                               Identifier.lookup("JTC_END_TRY_CATCH"), new ExpressionStack(0).toArray())));

    Statement stmt = new CompoundStatement (0, stmts.toArray());
    cgen.getCode().push(stmt);
  }

}
